package com.fenvizo.xxs.client.net;

/**
 * MSG <--> Listener 映射关系
 */
public interface AsyncListenerFactory {
    AsyncListener getAsyncListener(int code);
}
