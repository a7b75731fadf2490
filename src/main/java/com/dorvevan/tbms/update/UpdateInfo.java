/*
 * Holds one release read from the server's answer. onResult copies each key as it stands, so a
 * missing key leaves null, or 0 for versionCode. AppUpdater compares versionCode with the
 * installed version, names the file by userVersion and checks the download against md5.
 */
package com.dorvevan.tbms.update;

import com.dorvevan.tbms.data.JsonCallback;
import com.dorvevan.tbms.util.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A release the server offers: its version, the size in bytes, the change log, and where to get
 * the file and its MD5.
 */
public class UpdateInfo implements JsonCallback, Serializable {
    /**
     * Compared with the installed version code; only a larger value counts as newer.
     */
    private int versionCode;
    private String userVersion;
    /**
     * Kept as text exactly as sent.
     */
    private String fileSize;
    private String updateLog;
    private String downloadUrl;
    private String md5;

    @Override
    public void onResult(JSONObject json) {
        versionCode = JsonUtils.getInt(json, "versionCode");
        userVersion = JsonUtils.getString(json, "userVersion");
        fileSize = JsonUtils.getString(json, "fileSize");
        updateLog = JsonUtils.getString(json, "updateLog");
        downloadUrl = JsonUtils.getString(json, "downloadUrl");
        md5 = JsonUtils.getString(json, "md5");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUserVersion() {
        return userVersion;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }
}
