/*
 * Per-user client that forwards synchronous sends to the shared ClientMsgHandler and keeps a deque
 * of AsyncWaitLatch wrappers for awaited pushes. A caller creates a latch for an expected code
 * before sending the request that triggers the push, then calls waitAysnLatchRelease; a push that
 * arrived before the latch existed cannot release it. ClientMsgHandler.handleUserMsg peeks the
 * head of the deque and, when its code matches an incoming push, polls it, counts it down and
 * resets it. Because latches are added at the front and checked from the front, the most recently
 * created latch is the only one examined on each push.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.XxsChannel;
import com.fenvizo.xxs.proto.XxsCode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class XxsUserClient {

	private final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Must be set before any writeAndGet overload that takes no channel, since those read the user
	 * id from it.
	 */
	private XxsClientUser user;
	private final ClientMsgHandler msgHandler;
	//同步用户的发送异步消息处理等待队列
	private final LinkedBlockingDeque<AsyncWaitLatch> asyncWaitLatchQueue = new LinkedBlockingDeque<XxsUserClient.AsyncWaitLatch>();

	
	public XxsUserClient(ClientMsgHandler msgHandler) {
		super();
		this.msgHandler = msgHandler;
	}

	public XxsClientUser getUser() {
		return user;
	}

	public XxsClientUser user() {
		return user;
	}
	
	public String uid() {
		// Returns an empty string when no user is set, so logging never dereferences a null user.
		return user != null ? user.getUserId() : "";
	}
	
	public void setUser(XxsClientUser user) {
		this.user = user;
	}

	public Message writeAndGet(Message msg) {
		return msgHandler.writeAndGet(user.getUserId(), msg);
	}
	
	public Message writeAndGet(Message msg, int waitSec) {
		return msgHandler.writeAndGet(user.getUserId(), msg, waitSec);
	}
	
	public Message writeAndGet(Message msg, boolean ignoredStatRetCode) {
		return msgHandler.writeAndGet(user.getUserId(), msg, ignoredStatRetCode);
	}
	
	public Message writeAndGet(XxsChannel channel, Message msg) {
		return msgHandler.writeAndGet(channel, msg);
	}
	
	public Message writeAndGet(XxsChannel channel, Message msg, int waitSec) {
		return msgHandler.writeAndGet(channel, msg, waitSec);
	}
	
	public Message writeAndGet(XxsChannel channel, Message msg, boolean ignoredStatRetCode) {
		return msgHandler.writeAndGet(channel, msg, ignoredStatRetCode);
	}
	
	public Message writeAndGet(XxsChannel channel, Message msg, int waitSec, boolean ignoredStatRetCode) {
		return msgHandler.writeAndGet(channel, msg, waitSec, ignoredStatRetCode);
	}
	
	/**
	 * 创建一个异步监听的包装
	 * @param code 等待的消息code
	 */
	public AsyncWaitLatch createAysnWaitLatch(XxsCode code){
		CountDownLatch latch = new CountDownLatch(1);
		AsyncWaitLatch awl = new AsyncWaitLatch(latch, code.getCode());
		addAysnWaitLatch(awl);
		return awl;
	}
	
	
	public void waitAysnLatchRelease(AsyncWaitLatch awl){
		// Waits for up to the default of 2 seconds.
		this.waitAysnLatchRelease(awl, 2);
	}

	/**
	 * 等待一个异步消息
	 * @param awl 异步latch
	 * @param timeoutSecond 超时时间秒
	 */
	public void waitAysnLatchRelease(AsyncWaitLatch awl, int timeoutSecond){
		try {
			// A null latch means the wrapper was already released and reset, so the call returns
			// at once.
			if(awl.aysnWaitLatch != null){
				boolean ret = awl.aysnWaitLatch.await(timeoutSecond, TimeUnit.SECONDS);
				// A timeout only logs; the wrapper stays in the deque.
				if(!ret){
					logLatchTimeout(awl.aysnWaitCode);
				}
			}
		} catch (InterruptedException e) {
			//被中断时恢复中断标志后返回
			Thread.currentThread().interrupt();
		}
	}
	
	private void logLatchTimeout(int code) {
		log.warn("latch time out.tid[{}], code {}", uid(), code);
	}
	
	/**
	 * 添加一个异步等待
	 * @param asyncWaitLatch
	 */
	private void addAysnWaitLatch(AsyncWaitLatch asyncWaitLatch){
		// Adding at the front makes the newest latch the one handleUserMsg checks next.
		asyncWaitLatchQueue.offerFirst(asyncWaitLatch);
	}
	
	AsyncWaitLatch pollAysnWaitLatch(){
		return asyncWaitLatchQueue.pollFirst();
	}
	
	AsyncWaitLatch peekAysnWaitLatch(){
		return asyncWaitLatchQueue.peekFirst();
	}
	
	public abstract boolean isSuccess(int ret);
	
	public boolean isSuccess(Message msg) {
		// A null message counts as failure, so isError(null) is true.
		return msg != null && msg.isSucess();
	}
	
	public boolean isError(Message msg) {
		return !isSuccess(msg);
	}

	public static class AsyncWaitLatch{
		private CountDownLatch aysnWaitLatch;
		private int aysnWaitCode;
		
		public AsyncWaitLatch(CountDownLatch aysnWaitLatch, int aysnWaitCode) {
			super();
			this.aysnWaitLatch = aysnWaitLatch;
			this.aysnWaitCode = aysnWaitCode;
		}

		public CountDownLatch getAysnWaitLatch() {
			return aysnWaitLatch;
		}
		
		public AsyncWaitLatch countDown(){
			if(aysnWaitLatch != null){
				aysnWaitLatch.countDown();
			}
			return this;
		}

		public int getAysnWaitCode() {
			return aysnWaitCode;
		}
		
		/**
		 * Clearing the latch makes later waits on this wrapper return immediately, and the code of
		 * -1 stops it from matching again.
		 */
		public void reset() {
			this.aysnWaitLatch = null;
			this.aysnWaitCode = -1;
		}
		
	}
	
}
