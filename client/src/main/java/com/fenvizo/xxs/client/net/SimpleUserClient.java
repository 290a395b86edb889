package com.fenvizo.xxs.client.net;

/**
 * ret 0 为成功的用户客户端
 */
public class SimpleUserClient extends XxsUserClient {

	public SimpleUserClient(ClientMsgHandler msgHandler) {
		super(msgHandler);
	}

	@Override
	public boolean isSuccess(int ret) {
		return ret == 0;
	}
}
