/*
 * Extends Netty's NIO socket channel to carry an account id and a user id. Each login check only
 * tests its id for null, so setting an id back to null makes that check false again. The partition
 * id is always null.
 */
package com.fenvizo.xxs.net;

import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * 带账号与用户身份的 NIO 客户端 Channel, id 已设置即为已登录
 */
public class XxsNioSocketChannel extends NioSocketChannel implements XxsChannel {

    /**
     * Both ids are volatile, so a value set on one thread is seen by reads on any other thread
     * without locking.
     */
    private volatile String accountId;
    private volatile String userId;

    @Override
    public boolean isUserLogined() {
        return userId != null;
    }

    @Override
    public boolean isAccountLogined() {
        return accountId != null;
    }

    @Override
    public String getPartitionId() {
        return null;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
