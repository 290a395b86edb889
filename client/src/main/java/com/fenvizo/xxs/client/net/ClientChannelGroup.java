/*
 * Tracks a client's live connections in three concurrent maps: account id to channel, plus user id
 * to channel and user id to user client. tempAccountLogin binds an account first, and userLogin
 * then binds the user and adds a shared close listener. When the channel closes, that listener
 * calls remove, which drops the user and account entries. removeAll does the same cleanup
 * explicitly and detaches the listener.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.core.util.DebugTool;
import com.fenvizo.xxs.net.XxsChannel;
import com.fenvizo.xxs.util.CacheLock;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client 上的所有长链接
 */
public class ClientChannelGroup<Ch extends XxsChannel, UC extends XxsUserClient> {

    private static final Logger log = LoggerFactory.getLogger(ClientChannelGroup.class);

    private final ConcurrentMap<String, Ch> accountChannels = new ConcurrentHashMap<>(); // accountId -> Channel
    private final ConcurrentMap<String, Ch> userChannels = new ConcurrentHashMap<>(); // userId -> Channel
    private final ConcurrentMap<String, UC> userClients = new ConcurrentHashMap<>();
    /**
     * One shared listener instance, so removeListener can find it by identity on any channel.
     */
    private final ChannelFutureListener remover = future -> remove((Ch) future.channel());

    public int getLoginedUserClientSize() {
        return userClients.size();
    }

    public Collection<UC> getAllUserClient() {
        return userClients.values();
    }

    public UC getUserClient(String userId) {
        if (userId == null) {
            return null;
        }
        return userClients.get(userId);
    }

    /**
     * Goes from account to channel to the channel's user id to the client. A channel bound by
     * tempAccountLogin but not yet by userLogin has no user id, so this returns null.
     */
    public UC getUserClientByAccountId(String accountId) {
        if (accountId == null) {
            return null;
        }
        Ch ch = accountChannels.get(accountId);
        if (ch == null) {
            return null;
        }

        String userId = ch.getUserId();
        if (userId == null) {
            return null;
        }
        return userClients.get(userId);
    }

    public Ch getChannelByUser(String userId) {
        return userChannels.get(userId);
    }

    /**
     * Looks entries up by the channel's user id, and detaches the listener only when a user entry
     * was still present.
     */
    private void remove(Ch channel) {
        String userId = channel.getUserId();
        if (userId == null) {
            return;
        }
        Channel old = userChannels.remove(userId);
        if (old != null)
            channel.closeFuture().removeListener(remover);
        userClients.remove(userId);
        accountChannels.remove(channel.getAccountId());
    }

    public void userLogin(Ch channel, String accountId, String userId, UC uc) {
        channel.setUserId(userId);
        // The first channel for a user wins; a second login is logged with a stack trace and gets
        // neither the close listener nor a client entry.
        Channel old = userChannels.putIfAbsent(userId, channel);
        if (old != null) {
            log.error("user 添加失败, 已经存在关联 client, userId {}", userId, DebugTool.printlnStackTrace());
            return;
        }
        channel.closeFuture().addListener(remover);
        userClients.put(userId, uc);
    }

    /**
     * When the account is already bound, the maps keep the earlier channel and return it, so
     * callers can compare the result with their argument.
     */
    public Ch tempAccountLogin(Ch channel, String accountId) {
        log.debug("add channel {}", channel);
        channel.setAccountId(accountId);
        Ch old = accountChannels.putIfAbsent(accountId, channel);
        if (old != null) {
            log.error("channel 添加失败, 已经存在关联channel. accountId {},oldchannel {} newchannel {}", accountId, old, channel);
            return old;
        }
        return channel;
    }

	public void closeAllClientChannel() {
		// Each close fires the remover, which deletes entries from this map while it is being
		// iterated; ConcurrentHashMap iteration allows that.
		for(Ch channel : userChannels.values()) {
			channel.close();
		}
	}

    public void removeTempAccountChannel(String accountId) {
        accountChannels.remove(accountId);
    }

    public void removeAll(String accountId, String userId) {
        Ch channel = userChannels.remove(userId);
        if (channel != null)
            channel.closeFuture().removeListener(remover);
        userClients.remove(userId);
        accountChannels.remove(accountId);
    }

    /**
     * The lock is keyed by the XxsUserClient class and the account id, so it does not depend on
     * any group instance.
     */
    public static ReentrantLock getAccountLock(String accountId) {
        return CacheLock.getLock(XxsUserClient.class, accountId);
    }

    public boolean isUserLogined(String userId) {
        return userClients.containsKey(userId);
    }
}
