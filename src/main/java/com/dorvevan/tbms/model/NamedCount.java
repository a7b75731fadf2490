/*
 * Holds a name and a count fixed at construction; the no-argument form leaves name null and count
 * zero.
 */
package com.dorvevan.tbms.model;

public class NamedCount {
    private String name;
    private int count;

    public NamedCount() {
        super();
    }

    public NamedCount(final String name, final int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
