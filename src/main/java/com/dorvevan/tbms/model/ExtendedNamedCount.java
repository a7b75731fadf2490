/*
 * Carries an extra int beside NamedCount's name and count; the two-argument constructor leaves it
 * at 0.
 */
package com.dorvevan.tbms.model;

/**
 * 与[NamedCount]唯一区别是多了一个extra字段
 */
public class ExtendedNamedCount extends NamedCount {
    private int extra = 0;

    public ExtendedNamedCount(final String name, final int count) {
        super(name, count);
    }

    public ExtendedNamedCount(final String name, final int count, int extra){
        super(name,count);
        this.extra=extra;
    }

    public int getExtra() {
        return extra;
    }
}
