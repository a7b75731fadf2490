package com.dorvevan.tbms.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {

    @Test
    public void missingAndWrongTypedFieldsParseToDefaults() {
        FeedbackPage page = FeedbackPage.fromString("{\"ret\":\"200\",\"list\":["
                + "{\"id\":7,\"feedback\":\"好用\",\"reply\":null,\"big_url\":[\"a\",\"b\"]},"
                + "\"not an object\"]}");
        assertEquals(0, page.getNextIndex());
        assertEquals(1, page.getList().size());
        Feedback feedback = page.getList().get(0);
        assertEquals("好用", feedback.getFeedback());
        assertEquals("", feedback.getReply());
        assertEquals("", feedback.getFeedbackTime());
    }

    @Test
    public void pageWithoutListKeepsNullListAndBadTextGivesNull() {
        FeedbackPage page = FeedbackPage.fromString("{\"ret\":200,\"nextindex\":31}");
        assertNull(page.getList());
        assertEquals(31, page.getNextIndex());
        assertNull(FeedbackPage.fromString("<html>"));
        assertNull(FeedbackPage.fromString(""));
    }

    @Test
    public void apiResponseSucceedsOnlyOnRet200() {
        assertTrue(ApiResponse.parseResponse("{\"ret\":\"200\",\"data\":{\"imgId\":3}}").isSuccess());
        ApiResponse failed = ApiResponse.parseResponse("{\"ret\":500,\"msg\":\"内容过短\"}");
        assertEquals("内容过短", failed.getMessage());
        assertTrue(!failed.isSuccess());
    }
}
