/*
 * Stand-in for OkGo's logging interceptor (see com.lzy.okgo.OkGo): logs each request and response
 * line (and the response body at BODY level) to a java.util.logging.Logger named by the tag.
 */
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        if (level == null) throw new NullPointerException("printLevel == null");
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log(colorLevel, "--> " + request.method() + " " + request.url());
        if (printLevel != Level.BASIC) logger.log(colorLevel, request.headers().toString());
        Response response = chain.proceed(request);
        // Response headers are never logged here, while the real interceptor prints them from
        // HEADERS up and also logs the request body at BODY.
        logger.log(colorLevel, "<-- " + response.code() + " " + response.message() + " " + response.request().url());
        if (printLevel == Level.BODY && response.body() != null) {
            logger.log(colorLevel, response.peekBody(64 * 1024).string());
        }
        return response;
    }
}
