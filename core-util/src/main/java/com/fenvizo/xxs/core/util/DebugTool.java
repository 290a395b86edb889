/*
 * Collects the current thread's stack trace as text, each frame starting with a newline, a tab and
 * "at ". It prints the text to standard output and returns it.
 */
package com.fenvizo.xxs.core.util;

/**
 * 调试工具
 */
public class DebugTool {

    /**
     * 打印当前线程的调用栈, 每帧一行, 并返回同样的文本
     */
    public static String printlnStackTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            sb.append("\n\tat ").append(e);
        }
        String trace = sb.toString();
        System.out.println(trace);
        return trace;
    }
}
