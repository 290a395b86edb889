/*
 * Fixed XxsRet results as enum constants: Success has code 0 and Error code 1, and every success
 * or error check compares the code against Ret_Success.
 */
package com.fenvizo.xxs.proto;

/**
 * 简单枚举返回数据
 */
public enum SimpleEnumRet implements XxsRet {

    Success(0, "成功"),
    Error(1,  "通用错误"),
    ;
    /**
     * 成功 0
     */
    public static final int Ret_Success = 0;
    private final int ret;
    private final String msg;

    SimpleEnumRet(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    @Override
    public int getRet() {
        return ret;
    }

    @Override
    public int ret() {
        return ret;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public boolean isSuccess() {
        return ret == Ret_Success;
    }

    @Override
    public boolean isSucc() {
        return ret == Ret_Success;
    }

    @Override
    public boolean isErr() {
        return ret != Ret_Success;
    }

    @Override
    public boolean isError() {
        return ret != Ret_Success;
    }


    /**
     * Maps a numeric code back to a constant: 0 gives Success, and any other value, such as 1 or
     * 42, gives Error, so the exact code is not kept.
     */
    public static SimpleEnumRet convert(int ret) {
        switch (ret) {
            case Ret_Success: return Success;
            default: return Error;
        }
    }

}
