package com.fenvizo.xxs.client.net;

/**
 * 用户监听
 */
public interface UserListener {
}
