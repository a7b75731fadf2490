/* Stand-in for OkGo's response model (see com.lzy.okgo.OkGo). */
package com.lzy.okgo.model;

/**
 * Exposes only body, exception and reason phrase; OkGo's Response also offers code(), headers()
 * and isSuccessful().
 */
public final class Response<T> {
    private T body;
    private Throwable exception;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(T body, okhttp3.Response raw) {
        Response<T> response = new Response<>();
        response.body = body;
        response.rawResponse = raw;
        return response;
    }

    public static <T> Response<T> error(Throwable e, okhttp3.Response raw) {
        Response<T> response = new Response<>();
        response.exception = e;
        response.rawResponse = raw;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    /** The HTTP reason phrase, or null when no HTTP response came. */
    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }
}
