/*
 * Checks whether the inherited TimedAd time range contains the current moment.
 */
package com.dorvevan.tbms.model;

import java.util.Calendar;

public class ActiveTimedAd extends TimedAd {

    /**
     * 当前广告是否处于活跃时间段内
     */
    public boolean isActive() {
        return super.isWithin(Calendar.getInstance());
    }
}
