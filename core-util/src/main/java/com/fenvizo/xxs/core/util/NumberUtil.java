/*
 * Printed width of a long, sign included: -123 gives 4 and 0 gives 1.
 */
package com.fenvizo.xxs.core.util;

/**
 * 数字工具
 */
public class NumberUtil {

    /**
     * 数字打印出来的宽度, 包括负号
     */
    public static int strSize(long number) {
        return Long.toString(number).length();
    }
}
