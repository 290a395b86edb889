/*
 * Minimal logging interface with a single error-level method.
 */
package com.fenvizo.xxs.core.logging;

/**
 * 框架内部日志
 */
public interface InternalLogger {

    void error(String msg);
}
