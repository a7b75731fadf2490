/*
 * Stores the user's birth profile as JSON in preferences and reads it back, plus a flag for
 * whether to suggest an update.
 */
package com.dorvevan.tbms.data;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevan.tbms.model.BirthProfile;
import com.dordenia.library.cache.PrefsStore;

public class UserInfoStore {
    /**
     * 获取用户信息
     */
    public static BirthProfile getUserInfo(Context context) {
        // With nothing saved, the default handed to parseProfile is an empty string.
        String raw = PrefsStore.getString(context, "sp_user_information_key", "");
        return BirthProfile.parseProfile(raw);
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(Context context, BirthProfile profile) {
        // Profiles without a name, or whose JSON comes out empty, are not saved and trigger no
        // change notice.
        if (null != profile && profile.hasName()) {
            String jsonStr = profile.toJson();
            if (!TextUtils.isEmpty(jsonStr)) {
                PrefsStore.putString(context, "sp_user_information_key", jsonStr);
                notifyUserChanged(context, profile);
            }
        }
    }

    private static void notifyUserChanged(Context context, BirthProfile profile) {
    }

    /**
     * 保存是否提示更新
     */
    public static void saveSuggestUpdate(Context context, boolean isShow) {
        PrefsStore.putBoolean(context, "sp_suggest_update_key", isShow);
    }
}
