/*
 * Keeps one ClientChannelGroup reference under wildcard types, so code can reach the group without
 * naming its channel and user client types.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.net.XxsChannel;

/**
 * Client Channel Group 持有者
 * 
 */
public class ClientChannelHolder {
    private final ClientChannelGroup<? extends XxsChannel, ? extends XxsUserClient> channelGroup;

    public ClientChannelHolder(ClientChannelGroup<? extends XxsChannel, ? extends XxsUserClient> channelGroup) {
        this.channelGroup = channelGroup;
    }

    public ClientChannelGroup<? extends XxsChannel, ? extends XxsUserClient> channelGroup() {
        return channelGroup;
    }
}
