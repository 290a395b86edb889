package com.fenvizo.xxs.proto;

/**
 * 通用返回
 *
 */
public interface XxsRet {


    /**
     * 返回状态码
     *
     * @return ret 返回状态码
     */
    int getRet();

    /**
     * 返回状态码
     *
     * @return ret 返回状态码
     */
    int ret();

    /**
     * 返回消息
     *
     * @return 消息
     */
    String getMsg();

    /**
     * 是否操作成功
     *
     * @return true成功，false错误
     */
    boolean isSuccess();

    /**
     * 是否操作成功
     *
     * @return true成功，false错误
     */
    boolean isSucc();

    /**
     * 是否操作失败
     *
     * @return false成功，true错误
     */
    boolean isErr();

    /**
     * 是否操作失败
     *
     * @return false成功，true错误
     */
    boolean isError();

}
