/*
 * Immutable XxsRet holding any status code and message, where only code 0 counts as success, and
 * each pair of success and error checks gives the same answer.
 */
package com.fenvizo.xxs.proto;

/**
 * 简单返回数据
 */
public class SimpleRet implements XxsRet {
	/** 成功状态码*/
	private static final int Ret_Success = 0;
	
	private final int ret;
	private final String msg;
	
	public SimpleRet(int ret, String msg){
		this.ret = ret;
		this.msg = msg;
	}
	
	/**
	 * 获取错误码.
	 */
	public int getRet() {
		return ret;
	}

	public int ret() {
		return ret;
	}

	/**
	 * 相关信息.
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 是否成功.
	 */
	public boolean isSuccess() {
		return ret == Ret_Success;
	}

	public boolean isSucc() {
		return ret == Ret_Success;
	}

	@Override
	public boolean isErr() {
		return ret != Ret_Success;
	}

	public boolean isError() {
		return ret != Ret_Success;
	}


    @Override
    public String toString() {
        // Builds JSON-style text from the two fields, so ret 1 with msg x gives {"ret":1,
        // "msg":"x"}.
        return "{" +
                "\"ret\":" + ret +
                ", \"msg\":\"" + msg + "\"" +
                '}';
    }
}
