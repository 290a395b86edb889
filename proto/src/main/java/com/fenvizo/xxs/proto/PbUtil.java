package com.fenvizo.xxs.proto;

/**
 * pb相关工具类
 */
public class PbUtil {
}
