/*
 * Runs the update flow for one activity. check sends a GET with the installed version code and
 * channel, parses the "data" object into an UpdateInfo and compares version codes. The result is
 * stored and broadcast on every successful check. For a newer release the dialog then offers
 * either installing an already downloaded file whose MD5 matches or downloading it first. The
 * cancel button stores whether reminders should continue, and silent checks read that back.
 */
package com.dorvevan.tbms.update;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.dordenia.library.app.AppInfoUtils;
import com.dordenia.library.cache.CacheDirs;
import com.dordenia.library.cache.PrefsStore;
import com.dordenia.library.util.Md5Utils;
import com.dordenia.library.util.SystemUtils;
import com.dorvevan.tbms.R;
import com.dorvevan.tbms.data.JsonParser;
import com.dorvevan.tbms.data.UserInfoStore;
import com.dorvevan.tbms.download.FileDownloader;
import com.dorvevan.tbms.util.JsonUtils;
import com.dorvevan.tbms.widget.UpdateDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.File;

/**
 * Asks the server for a newer release, offers it in an UpdateDialog, downloads it into the update
 * folder, checks its MD5 and hands it to the installer. Whether a newer release exists is kept and
 * broadcast for the about screen.
 */
public class AppUpdater {
    /**
     * Preference key written on every successful check, so hasNewVersion returns the last answer
     * even after a restart.
     */
    private static final String KEY_HAS_NEW_VERSION = "sp_has_new_version_key";
    private final Activity activity;

    public AppUpdater(Activity activity) {
        this.activity = activity;
    }

    /** The answer of the last check. */
    public boolean hasNewVersion() {
        // Defaults to false until a check has succeeded.
        return PrefsStore.getBoolean(activity, KEY_HAS_NEW_VERSION, false);
    }

    /** The user's check: it always answers, with the dialog, "up to date" or the failure. */
    public void checkForUpdate(boolean userInitiated) {
        check(userInitiated);
    }

    /** The check at start: it shows only the dialog, and only if the user still wants reminders. */
    public void checkForUpdateSilently() {
        check(false);
    }

    private void check(final boolean userInitiated) {
        String url = "http://api.example/api/update?vc=" + AppInfoUtils.getVersionCode(activity)
                + "&channel=" + AppInfoUtils.getChannel(activity) + "&platform=android";
        // The callbacks run after this method returns, so the activity may be finishing by then;
        // showDialog checks for that.
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                UpdateInfo info = null;
                try {
                    // A parse error, a missing "data" object or a failing UpdateInfo all end with
                    // info null.
                    info = JsonParser.parseObject(UpdateInfo.class,
                            JsonUtils.getJSONObject(new JSONObject(response.body()), "data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info == null) {
                    // Treats an unreadable answer as a failed check, so only a user check shows
                    // the failure toast.
                    onError(response);
                    return;
                }
                // A missing versionCode reads as 0 and never counts as newer.
                boolean newer = info.getVersionCode() > AppInfoUtils.getVersionCode(activity);
                // Stored before the dialog decision, so a check that finds nothing newer also
                // clears an earlier true.
                setHasNewVersion(newer);
                if (!newer) {
                    if (userInitiated) {
                        toast(R.string.update_already_newest);
                    }
                } else if (userInitiated || PrefsStore.getBoolean(activity, "sp_suggest_update_key", true)) {
                    // Reached for a user check, or for a silent check while the reminder
                    // preference is true; that preference defaults to true.
                    showDialog(info);
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (userInitiated) {
                    toast(R.string.update_check_failed);
                }
            }
        });
    }

    private void setHasNewVersion(boolean hasNewVersion) {
        PrefsStore.putBoolean(activity, KEY_HAS_NEW_VERSION, hasNewVersion);
        // Broadcast locally so screens in this app can update their new-version mark at once.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("broadcast_app_has_update_state_changed").putExtra("hasNewVersion", hasNewVersion));
    }

    private void showDialog(final UpdateInfo info) {
        // A dialog cannot be attached to an activity that is finishing, so the offer is dropped.
        if (activity.isFinishing()) {
            return;
        }
        // One file name per release, so a file downloaded earlier for the same version is found
        // again.
        final File file = new File(CacheDirs.getUpdateDir(), "taibai_" + info.getUserVersion() + ".apk");
        // Decided once when the dialog opens; the confirm button acts on this answer.
        final boolean downloaded = isIntact(file, info);
        new UpdateDialog(activity).setVersionInfo(info, downloaded)
                .setOnConfirmListener(new UpdateDialog.UpdateResultListener() {
                    @Override
                    public void onResult(UpdateDialog dialog, boolean cancelRemind) {
                        if (downloaded) {
                            SystemUtils.installApk(activity, file);
                        } else {
                            download(info, file);
                        }
                    }
                })
                .setOnCancelListener(new UpdateDialog.UpdateResultListener() {
                    @Override
                    public void onResult(UpdateDialog dialog, boolean cancelRemind) {
                        // Stores the opposite of the dialog's stop-reminding choice.
                        UserInfoStore.saveSuggestUpdate(activity, !cancelRemind);
                    }
                })
                .show();
    }

    private void download(final UpdateInfo info, File target) {
        toast(R.string.calendar_start_download);
        // Downloads into the same folder and file name that showDialog looked for.
        FileDownloader.download(info.getDownloadUrl(), target.getParent(), target.getName(),
                new FileDownloader.DownloadListener() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Checked again after the download, so a broken transfer or a different
                        // file never reaches the installer.
                        if (isIntact(file, info)) {
                            SystemUtils.installApk(activity, file);
                        } else {
                            // The bad file is removed so the update folder keeps no file for this
                            // version.
                            file.delete();
                            toast(R.string.update_file_invalid);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        toast(R.string.update_download_failed);
                    }
                });
    }

    private static boolean isIntact(File file, UpdateInfo info) {
        // Without an MD5 from the server no file counts as intact; the comparison ignores the case
        // of the hex digits.
        return file.exists() && info.getMd5() != null && info.getMd5().equalsIgnoreCase(Md5Utils.getFileMd5(file));
    }

    private void toast(int text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
