/*
 * Plain mutable holder for a segment's name, index and size; nothing is validated, and the fields
 * stay null or zero until set.
 */
package com.renvozo.chaos.dispatcher.url;

public class Segment {

    private String name;
    private int index;

    private int size;

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
