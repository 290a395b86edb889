package com.fenvizo.xxs.proto;

/**
 * 模块接口
 *
 */
public interface XxsModule {

    /**
     * 返回模块编号
     *
     * @return 模块编号
     */
    int getModule();

    /**
     * 返回模块名
     *
     * @return 模块名
     */
    String getModuleName();

}
