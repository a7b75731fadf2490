/*
 * Stand-in for the share SDK's one-key share (see com.mob.MobSDK): show() runs the customize hook
 * for the preset platform and logs the share it would send; nothing leaves the device.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private String platform;
    private String title;
    private String titleUrl;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private ShareContentCustomizeCallback callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Empty in this stub, unlike the real OnekeyShare, where it turns off client single sign-on
     * when authorizing.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform target = null;
        for (Platform p : new Platform[] {new Wechat(), new WechatMoments(), new QQ(), new QZone()}) {
            if (p.getName().equals(platform)) target = p;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        if (callback != null && target != null) {
            callback.onShare(target, params);
        }
        Log.i("OnekeyShare", "share platform=" + platform + " type=" + params.getShareType() + " title=" + title
                + " titleUrl=" + titleUrl + " url=" + url + " image=" + imageUrl + " site=" + site + " siteUrl=" + siteUrl);
    }
}
