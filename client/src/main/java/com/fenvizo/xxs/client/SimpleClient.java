/*
 * Builds the client's connection pipeline, logs accounts in over it and tears it down again. init
 * has to run before any login: it gives the bootstrap its channel class and an initializer that
 * puts the codec and the one shared inbound handler on every new channel. login connects to the
 * configured default server and parks the channel as a temporary account channel. It then sends a
 * LOGIN request whose body is the account id and, on a successful reply, records the user id from
 * the reply body in the channel group. shutdown closes the channels first and reads the statistics
 * last.
 */
package com.fenvizo.xxs.client;

import com.fenvizo.xxs.client.net.ClientBootStrap;
import com.fenvizo.xxs.client.net.ClientChannelGroup;
import com.fenvizo.xxs.client.net.SimpleClientHandler;
import com.fenvizo.xxs.client.net.SimpleClientMessageMetric;
import com.fenvizo.xxs.client.net.SimpleClientMsgHandler;
import com.fenvizo.xxs.client.net.SimpleClientUser;
import com.fenvizo.xxs.client.net.SimpleUserClient;
import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.MessageCodec;
import com.fenvizo.xxs.net.SimpleMessage;
import com.fenvizo.xxs.net.XxsNioSocketChannel;
import com.fenvizo.xxs.net.stats.AlignFormat;
import com.fenvizo.xxs.proto.ClientCode;
import com.fenvizo.xxs.util.Server;

import io.netty.channel.ChannelInitializer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.GenericApplicationContext;

/**
 * 客户端: 启动, 账号登录, 关闭
 */
public class SimpleClient implements XxsClientStart, XxsClientStop {

    private static final Logger log = LoggerFactory.getLogger(SimpleClient.class);

    @Autowired
    private XxsClientConfig config;
    @Autowired
    private ClientChannelGroup<XxsNioSocketChannel, SimpleUserClient> channelGroup;
    @Autowired
    private ClientBootStrap<XxsNioSocketChannel> bootStrap;
    @Autowired
    private SimpleClientMsgHandler msgHandler;
    @Autowired
    private SimpleClientHandler clientHandler;
    @Autowired
    private SimpleClientMessageMetric messageMetric;

    @Override
    public void init(GenericApplicationContext ctx) {
        log.info("client config {}", config.configString());
        messageMetric.init();
        bootStrap.setChannel(XxsNioSocketChannel.class);
        bootStrap.setChannelHandler(new ChannelInitializer<XxsNioSocketChannel>() {
            @Override
            protected void initChannel(XxsNioSocketChannel ch) {
                // Codec first, handler last: inbound bytes are decoded into SimpleMessage frames
                // before clientHandler sees them, and messages the handler writes pass back
                // through the codec to be encoded. The same clientHandler instance goes on every
                // channel.
                ch.pipeline().addLast(new MessageCodec(), clientHandler);
            }
        });
        bootStrap.init();
    }

    /**
     * 连接默认服务器并登录账号, 登录期间持有账号锁
     *
     * @return 登录的用户客户端, 失败返回 null
     */
    public SimpleUserClient login(String accountId) {
        // The account lock is held for the whole attempt, from connecting to registering the user,
        // and the finally block releases it even when a step throws or the login fails.
        ReentrantLock lock = ClientChannelGroup.getAccountLock(accountId);
        lock.lock();
        try {
            Server server = config.getDefaultServer();
            // The config chooses between the server's WAN and LAN address; the port is the same
            // either way.
            String host = config.isLoginUseWanIp() ? server.getWanIp() : server.getLanIp();
            XxsNioSocketChannel newChannel = bootStrap.newChannel(host, server.getPort());
            // If the group already holds a temporary channel for this account it returns that one,
            // so the fresh connection is closed and the request goes over the existing channel.
            XxsNioSocketChannel channel = channelGroup.tempAccountLogin(newChannel, accountId);
            if (channel != newChannel) {
                newChannel.close();
            }
            Message resp = msgHandler.writeAndGet(channel,
                    new SimpleMessage(0, ClientCode.LOGIN.getCode(), 0, accountId.getBytes(StandardCharsets.UTF_8)));
            // A null reply (no answer) and a non-zero ret are both failures. The temporary
            // registration is removed and the channel closed, so a later login for this account
            // can register a new one.
            if (resp == null || !resp.isSucess()) {
                log.error("account {} login failed. resp {}", accountId, resp);
                channelGroup.removeTempAccountChannel(accountId);
                channel.close();
                return null;
            }
            // On success the reply body carries the user id as UTF-8 text.
            String userId = new String(resp.getData(), StandardCharsets.UTF_8);
            SimpleUserClient userClient = new SimpleUserClient(msgHandler);
            userClient.setUser(new SimpleClientUser(accountId, userId, accountId));
            channelGroup.userLogin(channel, accountId, userId, userClient);
            log.info("account {} login, userId {}", accountId, userId);
            // The group's client is returned, not the one just built: if this user was already
            // logged in, userLogin keeps the earlier client and channel, so a repeated login hands
            // back the first client.
            return channelGroup.getUserClient(userId);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void shutdown() {
        // Channels close before the bootstrap is destroyed, and the metric worker is stopped
        // before its snapshot is read; the table is logged only when message stats are enabled,
        // and the handler's log is printed in every case.
        channelGroup.closeAllClientChannel();
        bootStrap.destroy();
        messageMetric.gracefulShutdownNow(100);
        if (config.isLogMsgStats()) {
            log.info("\n{}", AlignFormat.newDefaultFormat().formatString(messageMetric.getSnapshot()));
        }
        clientHandler.printLog();
    }
}
