/*
 * Renders a byte count with the largest unit up to GB that keeps the number below 1024, formatted
 * by the caller's NumberFormat.
 */
package com.fenvizo.xxs.core.util;

import java.text.NumberFormat;

/**
 * 字节大小工具
 */
public class SizeUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * 按 B/KB/MB/GB 显示字节数, 数值用 nf 格式化
     */
    public static String humanReadableBytes(long bytes, NumberFormat nf) {
        double size = bytes;
        int unit = 0;
        // Example: 1536 is divided once to 1.5 and shown with KB. A size of 1024 GB or more stays
        // in GB, and a negative size is never divided and stays in B.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return nf.format(size) + UNITS[unit];
    }
}
