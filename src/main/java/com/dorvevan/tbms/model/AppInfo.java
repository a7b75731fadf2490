/*
 * Serializable bean describing one displayable entry. It holds a title, subtitle, summary, tag,
 * image and link URLs, two text fields named suitable and avoid, a level and an enabled flag.
 * Fields are set through plain accessors with no validation, and level has a setter only.
 */
package com.dorvevan.tbms.model;

import java.io.Serializable;

public class AppInfo implements Serializable {
    private String title;
    private String subtitle;
    private String summary;
    private String tag;
    private String imageUrl;
    private String linkUrl;
    private String suitable;
    private String avoid;
    private int level;
    /**
     * Starts false, so isEnabled reports false until setEnabled(true) is called.
     */
    private boolean enabled = false;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }

    public String getSuitable() {
        return suitable;
    }

    public void setAvoid(String avoid) {
        this.avoid = avoid;
    }

    public String getAvoid() {
        return avoid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
