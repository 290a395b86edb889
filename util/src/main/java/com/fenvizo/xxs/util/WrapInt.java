/*
 * A mutable int holder starting at 0, with no synchronization. add wraps silently on overflow.
 */
package com.fenvizo.xxs.util;

/**
 * 可变的 int 包装
 */
public class WrapInt {

    private int value;

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void add(int delta) {
        value += delta;
    }
}
