/*
 * Returns the largest of the given ints.
 */
package com.fenvizo.xxs.core.util;

/**
 * 数学工具
 */
public class MathUtil {

    public static int max(int... values) {
        // Needs at least one value: an empty array throws ArrayIndexOutOfBoundsException here.
        int max = values[0];
        for (int v : values) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }
}
