/*
 * Called once by RunnableTask, after the Spring context refreshes, to initialize the client.
 */
package com.fenvizo.xxs.client;

import org.springframework.context.support.GenericApplicationContext;

/**
 * client初始化方法
 */
public interface XxsClientStart {

    void init(GenericApplicationContext ctx);
}
