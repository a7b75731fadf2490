/* Stand-in for OkGo's transfer progress (see com.lzy.okgo.OkGo). totalSize is -1 when unknown. */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize = -1;
}
