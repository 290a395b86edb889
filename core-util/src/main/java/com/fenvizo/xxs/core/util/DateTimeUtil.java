/*
 * Formats epoch milliseconds with the given formatter in the JVM's default time zone, so the same
 * instant prints differently on machines set to different zones.
 */
package com.fenvizo.xxs.core.util;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * 时间工具
 */
public class DateTimeUtil {

    /**
     * 毫秒时间按系统时区转为 OffsetDateTime 后格式化
     */
    public static String formatOffsetDateTime(long millis, DateTimeFormatter formatter) {
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(formatter);
    }
}
