/*
 * Pairs a value with an integer position. The no-argument constructor leaves the index at 0 and
 * the value null.
 */
package com.zennora.reader.audioreader.model;

public class IndexedValue<T> {
    private int index;
    private T value;

    public IndexedValue() {
    }

    public T getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public IndexedValue(int index, T value) {
        this.index = index;
        this.value = value;
    }
}
