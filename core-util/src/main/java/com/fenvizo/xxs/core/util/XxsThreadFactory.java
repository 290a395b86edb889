/*
 * Thread factory that names threads with a fixed prefix and a running number.
 */
package com.fenvizo.xxs.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按名称编号的线程工厂, 线程名为 name-N
 */
public class XxsThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger threadNumber = new AtomicInteger();

    public XxsThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet makes numbering start at 1 (name-1, name-2, …) and stay unique under
        // concurrent calls; threads inherit daemon status and priority from the thread calling
        // newThread.
        return new Thread(r, name + "-" + threadNumber.incrementAndGet());
    }
}
