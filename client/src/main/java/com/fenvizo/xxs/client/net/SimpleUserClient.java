/*
 * User client whose replies count as successful only when ret equals SimpleEnumRet.Ret_Success.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.proto.SimpleEnumRet;

/**
 * ret 0 为成功的用户客户端
 */
public class SimpleUserClient extends XxsUserClient {

	public SimpleUserClient(ClientMsgHandler msgHandler) {
		super(msgHandler);
	}

	@Override
	public boolean isSuccess(int ret) {
		return ret == SimpleEnumRet.Ret_Success;
	}
}
