/*
 * Four share targets, each holding the ShareSDK platform name that ShareHelper.share hands to
 * OnekeyShare.setPlatform.
 */
package com.dordenia.share;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public enum SharePlatform {
    PLATFORM_WEIXIN(Wechat.NAME),
    PLATFORM_MEMONT(WechatMoments.NAME),
    PLATFORM_QQ(QQ.NAME),
    PLATFORM_QZONE(QZone.NAME);
    /**
     * Set once by the constructor.
     */
    private String shareName;

    SharePlatform(String shareName) {
        this.shareName = shareName;
    }

    public String getShareName() {
        return shareName;
    }
}
