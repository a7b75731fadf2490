/*
 * Opens the ShareSDK one-key share dialog. initSdk passes the app key and secret to MobSDK.init.
 * share builds an OnekeyShare and reuses the same title and URL for the title, link and site
 * fields. It optionally presets one SharePlatform target, then shows the dialog.
 */
package com.dordenia.share;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;

/**
 * 说明 分享工具类
 *      支持平台：QQ、QQ空间、微信好友、微信朋友圈
 */
public class ShareHelper {
    private static final String SMS_APPKEY = "YOUR_MOB_APP_KEY";
    private static final String SMS_APPSECRET = "YOUR_MOB_APP_SECRET";

    public static void initSdk(Context context, int channelId) {
        MobSDK.init(context, SMS_APPKEY, SMS_APPSECRET);
    }

    public static void share(Context context, String title, String url, SharePlatform platform) {
        // Passes a null image URL, so the five-argument overload skips setting an image.
        share(context, title, url, null, platform);
    }

    public static void share(Context context, String title, String url, String imageUrl, SharePlatform platform) {
        OnekeyShare oks = new OnekeyShare();
        // With a null platform, setPlatform is not called and the dialog is shown without a preset
        // target.
        if (platform != null) {
            oks.setPlatform(platform.getShareName());
        }
        oks.disableSSOWhenAuthorize();

        //分享标题
        oks.setTitle(title);

        //分享路径
        oks.setTitleUrl(url);
        // TextUtils.isEmpty is true for both null and an empty string, so neither sets an image
        // URL.
        if(!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        //链接
        oks.setUrl(url);

        //分享站点名
        oks.setSite(title);

        //分享站点URL
        oks.setSiteUrl(url);

        // The callback checks the name of the platform the share goes to, which is needed when no
        // target was preset.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Returns early on missing arguments so getName is never called on null.
                if(platform == null || paramsToShare == null) {
                    return;
                }
                if(platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
                    // 微信好友和朋友圈以网页形式分享
                    paramsToShare.setShareType(4);
                }
            }
        });

        // Every setting above must be applied before this call, since show starts the share.
        oks.show(context);
    }
}
