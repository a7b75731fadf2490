/*
 * Builds each feedback request with this device's Android id and sends it through OkGo. deliverTo
 * adapts OkGo's callback to the small Callback interface, so callers get either the body or a
 * Throwable.
 */
package com.dorvevan.tbms.data;

import android.content.Context;
import android.net.Uri;

import com.dordenia.library.util.SystemUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * The feedback board's server calls. Each one hands the raw body to the callback on the main
 * thread, or the failure.
 */
public class FeedbackApi {
    private static final String BASE_URL = "http://api.example/api/feedback/";

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable ex);
    }

    /** Sends the text with this device's id; the contact fields are optional. */
    public static void submitFeedback(Context context, String content, String name, String qq, String phone,
            String email, Callback<String> callback) {
        OkGo.<String>post(BASE_URL + "submit")
                .params("mobileid", SystemUtils.getAndroidId(context))
                .params("content", content)
                .params("name", name)
                .params("qq", qq)
                .params("phone", phone)
                .params("email", email)
                .execute(deliverTo(callback));
    }

    /** Everyone's feedback from pageIndex, the nextindex of the previous page, 0 for the first. */
    public static void fetchFeedbackList(Context context, int pageIndex, int pageSize, Callback<String> callback) {
        // list and mine differ only in path; both send the device id.
        OkGo.<String>get(pageUrl("list", context, pageIndex, pageSize)).execute(deliverTo(callback));
    }

    /** This device's feedback, paged the same way. */
    public static void fetchMyFeedbackList(Context context, int pageIndex, int pageSize, Callback<String> callback) {
        OkGo.<String>get(pageUrl("mine", context, pageIndex, pageSize)).execute(deliverTo(callback));
    }

    private static String pageUrl(String path, Context context, int pageIndex, int pageSize) {
        // Uri.Builder encodes each value; page 0 and size 20 give
        // list?mobileid=<id>&page=0&limit=20 after the base path.
        return Uri.parse(BASE_URL + path).buildUpon()
                .appendQueryParameter("mobileid", SystemUtils.getAndroidId(context))
                .appendQueryParameter("page", String.valueOf(pageIndex))
                .appendQueryParameter("limit", String.valueOf(pageSize))
                .build().toString();
    }

    /**
     * The callback must be non-null; it is called without a check.
     */
    private static StringCallback deliverTo(final Callback<String> callback) {
        return new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // When OkGo gives no exception, one is made from the response message, so onError
                // never receives null.
                Throwable error = response.getException();
                callback.onError(error != null ? error : new IllegalStateException(response.message()));
            }
        };
    }
}
