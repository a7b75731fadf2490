/*
 * Downloads a URL with an OkGo GET request and saves the body to the given directory and file name
 * through OkGo's FileCallback. Progress, the saved file and failures are forwarded to an optional
 * DownloadListener; with a null listener the download still runs but nothing is reported.
 */
package com.dorvevan.tbms.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public class FileDownloader {

    /**
     * Callbacks are delivered from the OkGo callback methods below; onSuccess always receives a
     * non-null file.
     */
    public interface DownloadListener {
        void onProgress(long currentSize, long totalSize);
        void onSuccess(File file);
        void onError(String error);
    }

    public static void download(String url, String saveDir, String fileName, final DownloadListener listener) {
        OkGo.<File>get(url)
                .execute(new FileCallback(saveDir, fileName) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        if (listener != null) {
                            // A missing progress object is reported as 0 of 0 rather than skipped.
                            long currentSize = progress == null ? 0 : progress.currentSize;
                            long totalSize = progress == null ? 0 : progress.totalSize;
                            listener.onProgress(currentSize, totalSize);
                        }
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (listener != null) {
                            // A successful response without a file body is turned into onError
                            // with an empty message, so callers never get onSuccess(null).
                            File file = response == null ? null : response.body();
                            if (file != null) {
                                listener.onSuccess(file);
                            } else {
                                listener.onError("");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        if (listener != null) {
                            // Passes the response message through, or null when there is no
                            // response at all.
                            listener.onError(response == null ? null : response.message());
                        }
                    }
                });
    }


}
