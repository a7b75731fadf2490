/*
 * Groups a fixed set of strings, the hourLucks array and a current-hour number, all supplied by
 * callers through setters. The class reads no input and computes nothing. Every getter returns its
 * stored field as is, with no defaulting, so callers reading a field that was never set get null.
 * The same instance can be passed between components because it is Serializable. Serializing it
 * includes the whole hourLucks array.
 */
package com.dorvevan.tbms.model;

import java.io.Serializable;

/**
 * Plain holder with no parsing of its own. All fields are null, and currentHour is 0, until set by
 * callers.
 */
public class ResultCard implements Serializable {

    private String joyGodDirection;
    private String ji;
    private String solarDate;
    private String lunarDate;
    private String yi;
    private String fortuneGodDirection;
    private String lifeGateDirection;
    /**
     * The array is held by reference: setHourLucks stores the caller's array and getHourLucks
     * returns that same object. Editing an element through either side changes it for every holder
     * of this card.
     */
    private String[] hourLucks;
    private String weekDate;
    private String wealthGodDirection;
    /**
     * No range check applies here; any int is accepted, and the value stays 0 until setCurrentHour
     * is called.
     */
    private int currentHour;

    private String chongSha;
    private String taiShen;
    private String wuXing;
    private String pengZu;
    private String huangDao;
    private String xingXiu;

    public String getYi() {
        return yi;
    }

    public void setCurrentHour(int currentHour) {
        this.currentHour = currentHour;
    }

    public void setSolarDate(String solarDate) {
        this.solarDate = solarDate;
    }

    /**
     * No copy is made and null is accepted, so getHourLucks may return null.
     */
    public void setHourLucks(String[] hourLucks) {
        this.hourLucks = hourLucks;
    }

    public String getJi() {
        return ji;
    }

    public void setLunarDate(String lunarDate) {
        this.lunarDate = lunarDate;
    }

    public int getCurrentHour() {
        return currentHour;
    }

    public void setWeekDate(String weekDate) {
        this.weekDate = weekDate;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public String[] getHourLucks() {
        return hourLucks;
    }

    public String getWealthGodDirection() {
        return wealthGodDirection;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public String getFortuneGodDirection() {
        return fortuneGodDirection;
    }

    public void setWealthGodDirection(String wealthGodDirection) {
        this.wealthGodDirection = wealthGodDirection;
    }

    public String getJoyGodDirection() {
        return joyGodDirection;
    }

    public void setFortuneGodDirection(String fortuneGodDirection) {
        this.fortuneGodDirection = fortuneGodDirection;
    }

    public String getLifeGateDirection() {
        return lifeGateDirection;
    }

    public void setJoyGodDirection(String joyGodDirection) {
        this.joyGodDirection = joyGodDirection;
    }

    public String getHuangDao() {
        return huangDao;
    }

    public void setLifeGateDirection(String lifeGateDirection) {
        this.lifeGateDirection = lifeGateDirection;
    }

    public String getChongSha() {
        return chongSha;
    }

    public void setHuangDao(String huangDao) {
        this.huangDao = huangDao;
    }

    public String getWuXing() {
        return wuXing;
    }

    public void setChongSha(String chongSha) {
        this.chongSha = chongSha;
    }

    public String getTaiShen() {
        return taiShen;
    }

    public void setWuXing(String wuXing) {
        this.wuXing = wuXing;
    }

    public String getPengZu() {
        return pengZu;
    }

    public void setTaiShen(String taiShen) {
        this.taiShen = taiShen;
    }

    public String getXingXiu() {
        return xingXiu;
    }

    public void setPengZu(String pengZu) {
        this.pengZu = pengZu;
    }

    public void setXingXiu(String xingXiu) {
        this.xingXiu = xingXiu;
    }

}
