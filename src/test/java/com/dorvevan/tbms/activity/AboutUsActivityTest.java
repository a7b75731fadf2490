/*
 * Drives AboutUsActivity's update check against the mock server: tapping the new-version row
 * requests /api/update, and depending on versionCode the activity either offers an update dialog
 * or reports that it is current. Responses are enqueued in the order the app asks for them, the
 * update info first and the package bytes second. Because the requests finish on other threads,
 * the tests wait on dialogs, toasts and started activities rather than checking right away.
 */
package com.dorvevan.tbms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordenia.library.cache.CacheDirs;
import com.dorvevan.tbms.MockServerRule;
import com.dorvevan.tbms.R;
import com.dorvevan.tbms.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    @Rule
    public MockServerRule mock = new MockServerRule();

    /**
     * The bytes served as the package; their digest goes into the update info of the accepting
     * test.
     */
    private static final byte[] PACKAGE = "new package bytes".getBytes();

    private String update(String md5) {
        // versionCode 2 is above the installed 1, fileSize 1572864 is exactly 1.5 * 1048576 bytes,
        // and downloadUrl points at this server, so the download takes the next queued response.
        return "{\"ret\":200,\"data\":{\"versionCode\":2,\"userVersion\":\"1.1\",\"fileSize\":\"1572864\","
                + "\"updateLog\":\"修复问题\",\"downloadUrl\":\"" + mock.server.url("/files/taibai.apk") + "\",\"md5\":\"" + md5 + "\"}}";
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads leading zeros to 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private AboutUsActivity tapCheck() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The installed version is shown before any check runs.
        assertEquals("当前版本：V1.0", ((TextView) activity.findViewById(R.id.about_version_info)).getText().toString());
        activity.findViewById(R.id.about_new_version_layout).performClick();
        return activity;
    }

    @Test
    public void newVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        mock.server.enqueue(new MockResponse().setBody(update(md5(PACKAGE))));
        mock.server.enqueue(new MockResponse().setBody(new okio.Buffer().write(PACKAGE)));
        final AboutUsActivity activity = tapCheck();
        // The dialog appears only after the update answer has come back on another thread.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_new_version_tag).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 1572864 bytes is shown as 1.5M.
        assertEquals("最新版本：V1.1    大小：1.5M",
                ((TextView) dialog.findViewById(R.id.popup_content_title_content)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.popup_content_message_content)).getText().toString());

        // Confirming starts the download, which the second queued response serves.
        dialog.findViewById(R.id.popup_button_confirm).performClick();
        // The install intent starts only after the download has finished and its digest has
        // matched.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is named after userVersion.
        assertEquals(new File(CacheDirs.getUpdateDir(), "taibai_1.1.apk").getPath(), install.getData().getPath());
        // the md5 check closed the package it read
        String apk = new File(CacheDirs.getUpdateDir(), "taibai_1.1.apk").getAbsolutePath();
        // Lists this process's open descriptors on Linux; none may still point at the package.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(java.nio.file.Files.readSymbolicLink(fd.toPath()).toString().equals(apk));
            } catch (java.io.IOException closedMeanwhile) {
            }
        }
    }

    @Test
    public void downloadWithAWrongMd5IsRefused() throws Exception {
        // The digest given does not match the package bytes, so the download must be refused, no
        // installer started, and the file not kept.
        mock.server.enqueue(new MockResponse().setBody(update("00000000000000000000000000000000")));
        mock.server.enqueue(new MockResponse().setBody(new okio.Buffer().write(PACKAGE)));
        tapCheck();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_button_confirm).performClick();
        final String refused = RuntimeEnvironment.getApplication().getString(R.string.update_file_invalid);
        Wait.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The refused package file has been removed.
        assertFalse(new File(CacheDirs.getUpdateDir(), "taibai_1.1.apk").exists());
    }

    @Test
    public void noNewerVersionSaysUpToDate() throws Exception {
        // versionCode 1 equals the installed version, so no dialog is offered.
        mock.server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{\"versionCode\":1}}"));
        final AboutUsActivity activity = tapCheck();
        final String upToDate = activity.getString(R.string.update_already_newest);
        Wait.until(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_already_new_version_tag).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.about_new_version_tag).getVisibility());
        // The request carries the installed versionCode first, followed by more parameters.
        assertTrue(mock.server.takeRequest().getPath().startsWith("/api/update?vc=1&"));
    }
}
