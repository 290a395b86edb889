/*
 * Channel type that also carries login state and the partition, account and user ids bound to one
 * connection.
 */
package com.fenvizo.xxs.net;

import io.netty.channel.Channel;

public interface XxsChannel extends Channel{
    boolean isUserLogined();
    boolean isAccountLogined();

    String getPartitionId();
    String getAccountId();
    String getUserId();

    void setAccountId(String accountId);
    void setUserId(String userId);
}
