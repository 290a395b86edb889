package com.fenvizo.xxs.client;

/**
 * spring配置类的标记接口
 */
public interface SpringConfig {
}
