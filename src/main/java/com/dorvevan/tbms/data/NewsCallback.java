/*
 * Receives the outcome of a news request: decoded response text, or a failure.
 */
package com.dorvevan.tbms.data;

public interface NewsCallback {
    /**
     * 请求成功
     */
    public void onSuccess(String jsonData);

    /**
     * 请求失败
     */
    public void onFailure(String error);
}
