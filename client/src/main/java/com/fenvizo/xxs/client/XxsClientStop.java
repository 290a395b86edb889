/*
 * Called from RunnableTask's shutdown hook, after beforeStop and before the context closes.
 */
package com.fenvizo.xxs.client;

/**
 * client销毁方法
 */
public interface XxsClientStop {

    void shutdown();
}
