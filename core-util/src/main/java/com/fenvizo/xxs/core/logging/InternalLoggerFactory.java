package com.fenvizo.xxs.core.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内部日志工厂, 交给 slf4j 输出
 */
public class InternalLoggerFactory {

    public static InternalLogger getInstance(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        // The method reference is bound to the slf4j logger for the given class, so each
        // InternalLogger writes errors under that class's name.
        return logger::error;
    }
}
