package com.fenvizo.xxs.net;

/**
 * Contract for a network message, covering its identifiers, return status and wire form.
 */
public interface Message {
	
	//消息编号
	int getId();
	
	int code();
	
	int getCode();
	//服务器返回的具体信息 0:正常 其他异常
	int getRet();
	
	boolean isSucess();
	//消息体长度
	int getBodyLength();
	
	//消息总长度
	int getTotalLength();
	
	//转换成bytes组
	byte[] getData();
	
}
