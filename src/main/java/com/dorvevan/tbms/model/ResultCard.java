package com.dorvevan.tbms.model;

import java.io.Serializable;

/**
 * Plain holder with no parsing of its own. All fields are null, and count is 0, until set by
 * callers.
 */
public class ResultCard implements Serializable {

    private String hint;
    private String image;
    private String label;
    private String caption;
    private String icon;
    private String badge;
    private String tip;
    private String[] tags;
    private String note;
    private String link;
    private int count;

    private String header;
    private String promo;
    private String banner;
    private String footnote;
    private String footer;
    private String remark;

    public String getIcon() {
        return icon;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores the caller's array itself. Later changes through either reference affect the card.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getImage() {
        return image;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCount() {
        return count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the stored array itself, or null when never set.
     */
    public String[] getTags() {
        return tags;
    }

    public String getLink() {
        return link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBadge() {
        return badge;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getHint() {
        return hint;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getTip() {
        return tip;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getFooter() {
        return footer;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getHeader() {
        return header;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getBanner() {
        return banner;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPromo() {
        return promo;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getFootnote() {
        return footnote;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getRemark() {
        return remark;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
