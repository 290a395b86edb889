/*
 * Declares the client's Spring beans and how they depend on each other. The configuration is
 * loaded once from the "client" config and shared. A single channel group serves both the channel
 * holder and SimpleClient. The message handler receives the metric, the push listener factory, the
 * holder and the config through its parameters, and the inbound handler wraps that message
 * handler. SimpleClient and SimpleClientTask receive their dependencies by field injection after
 * construction.
 */
package com.fenvizo.xxs.client;

import com.codahale.metrics.MetricRegistry;
import com.fenvizo.xxs.client.net.ClientBootStrap;
import com.fenvizo.xxs.client.net.ClientChannelGroup;
import com.fenvizo.xxs.client.net.ClientChannelHolder;
import com.fenvizo.xxs.client.net.SimpleAsyncListenerFactory;
import com.fenvizo.xxs.client.net.SimpleClientHandler;
import com.fenvizo.xxs.client.net.SimpleClientMessageMetric;
import com.fenvizo.xxs.client.net.SimpleClientMsgHandler;
import com.fenvizo.xxs.client.net.SimpleUserClient;
import com.fenvizo.xxs.core.util.XxsThreadFactory;
import com.fenvizo.xxs.net.XxsNioSocketChannel;
import com.fenvizo.xxs.util.config.X3ConfigFactory;

import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * SimpleClient 的 spring 配置, 配置来自 classpath 的 client.conf
 */
@Configuration
public class SimpleClientSpringConfig implements SpringConfig {

    @Bean
    public XxsClientConfig xxsClientConfig() {
        // The "client" config is what the tests steer through system properties such as
        // client.server.list-path.N and client.server.shard-id before it is loaded.
        return new XxsClientConfig(X3ConfigFactory.load("client"));
    }

    @Bean
    public ClientChannelGroup<XxsNioSocketChannel, SimpleUserClient> clientChannelGroup() {
        // One group per context, shared by the holder and by the field in SimpleClient.
        return new ClientChannelGroup<>();
    }

    @Bean
    public ClientChannelHolder clientChannelHolder(ClientChannelGroup<XxsNioSocketChannel, SimpleUserClient> channelGroup) {
        return new ClientChannelHolder(channelGroup);
    }

    @Bean
    public SimpleClientMessageMetric clientMessageMetric() {
        // Each context gets its own registry and a single worker thread, named client-metric-1 by
        // XxsThreadFactory.
        return new SimpleClientMessageMetric(new MetricRegistry(), Executors.newSingleThreadExecutor(new XxsThreadFactory("client-metric")));
    }

    @Bean
    public SimpleAsyncListenerFactory asyncListenerFactory() {
        return new SimpleAsyncListenerFactory();
    }

    @Bean
    public SimpleClientMsgHandler clientMsgHandler(SimpleClientMessageMetric messageMetric, SimpleAsyncListenerFactory asyncListenerFactory,
                                                   ClientChannelHolder channelHolder, XxsClientConfig config) {
        // Spring passes the singletons declared here, so the holder inside this handler wraps the
        // same group that SimpleClient uses.
        return new SimpleClientMsgHandler(messageMetric, asyncListenerFactory, channelHolder, config);
    }

    @Bean
    public SimpleClientHandler clientHandler(SimpleClientMsgHandler clientMsgHandler) {
        return new SimpleClientHandler(clientMsgHandler);
    }

    @Bean
    public ClientBootStrap<XxsNioSocketChannel> clientBootStrap() {
        return new ClientBootStrap<>();
    }

    // shutdown 由 RunnableTask 的关闭钩子调用, spring 关闭时不再调用
    @Bean(destroyMethod = "")
    public SimpleClient simpleClient() {
        return new SimpleClient();
    }

    @Bean
    public SimpleClientTask simpleClientTask() {
        return new SimpleClientTask();
    }
}
