/* Stand-in for OkGo's POST request (see com.lzy.okgo.OkGo): form-encoded params. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final FormBody.Builder form = new FormBody.Builder();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, String value) {
        if (value != null) {
            form.add(key, value);
        }
        return this;
    }

    @Override
    protected okhttp3.Request generateRequest() {
        // Sends only form bodies; OkGo's PostRequest can also upload JSON or multipart.
        return new okhttp3.Request.Builder().url(url).post(form.build()).build();
    }
}
