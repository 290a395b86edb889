package com.fenvizo.xxs.proto;

/**
 * 通用模块错误码
 *
 */
public interface XxsCode {


    /**
     * 返回状态码
     *
     * @return ret 返回状态码
     */
    int getCode();

    /**
     * 返回消息
     *
     * @return 消息
     */
    String getCodeName();

    /**
     * 模块
     *
     * @return 模块
     */
    XxsModule getModule();

    /**
     * 模块
     *
     * @return 模块
     */
    XxsModule module();
}
