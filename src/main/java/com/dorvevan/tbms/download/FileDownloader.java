package com.dorvevan.tbms.download;

import com.lzy.okgo.c.c;
import com.lzy.okgo.j.d;

import java.io.File;

public class FileDownloader {

    public interface DownloadListener2 {
        void onProgress(long currentSize, long totalSize);
        void onSuccess(File file);
        void onError(String error);
    }

    /**
     * Reports progress, success or error to the listener; with a null listener every callback is
     * ignored.
     */
    public static void download(String url, String saveDir, String fileName, final DownloadListener2 listener) {
        com.lzy.okgo.a_2.a(url)
                .a(new c(saveDir, fileName) {
                    @Override
                    public void a(com.lzy.okgo.j.c progress) {
                        if (listener != null) {
                            // A null progress is reported as 0 of 0, so totalSize can be 0 and
                            // callers must not divide by it.
                            long currentSize = progress == null ? 0 : progress.g;
                            long totalSize = progress == null ? 0 : progress.h;
                            listener.onProgress(currentSize, totalSize);
                        }
                    }

                    @Override
                    public void a(com.lzy.okgo.k.a.d<File, ? extends com.lzy.okgo.k.a.d> request) {
                    }

                    @Override
                    public void a(d<File> response) {
                        if (listener != null) {
                            File file = response == null ? null : response.b();
                            if (file != null) {
                                listener.onSuccess(file);
                            } else {
                                // A response without a file is treated as failure, with an empty
                                // message.
                                listener.onError("");
                            }
                        }
                    }

                    @Override
                    public void b(d<File> response) {
                        if (listener != null) {
                            // The error text is null when the response is null.
                            listener.onError(response == null ? null : response.a());
                        }
                    }
                });
    }


}
