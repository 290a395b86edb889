package com.fenvizo.xxs.client;

import com.fenvizo.xxs.client.net.ClientBootStrap;
import com.fenvizo.xxs.client.net.ClientChannelGroup;
import com.fenvizo.xxs.client.net.SimpleClientMessageMetric;
import com.fenvizo.xxs.client.net.SimpleClientMsgHandler;
import com.fenvizo.xxs.client.net.SimpleUserClient;
import com.fenvizo.xxs.client.net.XxsUserClient;
import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.SimpleMessage;
import com.fenvizo.xxs.net.XxsChannel;
import com.fenvizo.xxs.net.XxsNioSocketChannel;
import com.fenvizo.xxs.net.stats.AlignFormat;
import com.fenvizo.xxs.proto.ClientCode;
import com.fenvizo.xxs.stubs.StandInGameServer;
import com.typesafe.config.ConfigFactory;

import io.netty.channel.Channel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client as SimpleClientSpringConfig wires it, against the stand-in game server on loopback.
 */
class SimpleClientTest {

    private static final StandInGameServer standIn = new StandInGameServer();
    private static Channel server;
    private static AnnotationConfigApplicationContext ctx;
    private static SimpleClient client;
    private static ClientChannelGroup<XxsNioSocketChannel, SimpleUserClient> group;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS pick a free port; the real one is read back from the bound address.
        server = standIn.start(0);
        int port = ((InetSocketAddress) server.localAddress()).getPort();
        Path list = Files.createTempFile("servers", ".txt");
        Files.writeString(list, "1 local 127.0.0.1 127.0.0.1 0 " + port + "\n");
        System.setProperty("client.server.list-path.0", list.toString());
        // Typesafe Config caches system properties, so the cache is cleared for the new list path
        // to be seen when the client config is loaded.
        ConfigFactory.invalidateCaches();
        ctx = startClient();
        client = ctx.getBean(SimpleClient.class);
        group = ctx.getBean(ClientChannelGroup.class);
    }

    private static AnnotationConfigApplicationContext startClient() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SimpleClientSpringConfig.class);
        // SimpleClient is not started by Spring, so init is called by hand before any login can
        // open a channel.
        context.getBean(SimpleClient.class).init(context);
        return context;
    }

    @AfterAll
    static void stop() {
        // The bean's destroy method is disabled, so ctx.close() would not shut the client down;
        // shutdown is therefore called explicitly first.
        client.shutdown();
        ctx.close();
        server.close();
        System.clearProperty("client.server.list-path.0");
        // Clearing the cache again keeps the removed property from lingering for later config
        // loads.
        ConfigFactory.invalidateCaches();
    }

    /**
     * Sends an ECHO request with the given body over the user's channel and returns the reply.
     */
    private static Message echo(XxsUserClient userClient, String body) {
        return userClient.writeAndGet(new SimpleMessage(0, ClientCode.ECHO.getCode(), 0, body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void taskRunLogsItsAccountIn() {
        new SimpleClientTask().initAndRun(SimpleClientSpringConfig.class, "default", new String[]{"task-acc", "hello"}, false);
        assertNotNull(standIn.userId("task-acc"));
    }

    @Test
    void echoRepliesWithTheBodyAndItsPushReleasesTheWait() {
        SimpleUserClient userClient = client.login("echo-acc");
        assertEquals(String.valueOf(standIn.userId("echo-acc")), userClient.uid());
        assertTrue(group.isUserLogined(userClient.uid()));

        // The wait latch is created before sending, so a push that arrives before the reply is
        // still caught.
        XxsUserClient.AsyncWaitLatch wait = userClient.createAysnWaitLatch(ClientCode.ECHO);
        CountDownLatch latch = wait.getAysnWaitLatch();
        Message reply = echo(userClient, "ping");
        assertTrue(userClient.isSuccess(reply));
        // The request was built with id 0; a positive id shows a fresh one was assigned on send.
        assertTrue(reply.getId() > 0);
        assertEquals("ping", new String(reply.getData(), StandardCharsets.UTF_8));
        // Waits for the ECHO push; the count reaching 0 shows the push released this client's
        // latch.
        userClient.waitAysnLatchRelease(wait, 2);
        assertEquals(0, latch.getCount());
    }

    @Test
    void gmIsRefusedLocallyWhenDisabled() {
        SimpleUserClient userClient = client.login("gm-acc");
        Message reply = userClient.writeAndGet(new SimpleMessage(0, ClientCode.GM.getCode(), 0, "gm:additem".getBytes(StandardCharsets.UTF_8)));
        assertEquals(ctx.getBean(SimpleClientMsgHandler.class).gmDisableRet().ret(), reply.getRet());
        // a sent request gets a fresh id, the local answer keeps the caller's
        assertEquals(0, reply.getId());
    }

    @Test
    void closedChannelDropsItsUserAndAccountAndGetsClientError() throws Exception {
        SimpleUserClient userClient = client.login("closed-acc");
        XxsChannel channel = group.getChannelByUser(userClient.uid());
        // sync() waits for the close to complete, so the group has already dropped the channel's
        // user and account when the asserts run.
        channel.close().sync();
        assertFalse(group.isUserLogined(userClient.uid()));
        assertNull(group.getUserClientByAccountId("closed-acc"));

        // Writing through a user client whose channel is gone gives the client-error ret rather
        // than a null or an exception.
        Message reply = echo(userClient, "lost");
        assertEquals(ctx.getBean(SimpleClientMsgHandler.class).clientErrorRet().ret(), reply.getRet());
        // The account can log in again on a fresh channel, and the echo over it round-trips.
        assertEquals("again", new String(echo(client.login("closed-acc"), "again").getData(), StandardCharsets.UTF_8));
    }

    @Test
    void unansweredRequestGivesNullAfterTheWait() throws Exception {
        // A loopback listener with backlog 1 that never reads: the connect succeeds but no reply
        // ever arrives.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            XxsChannel channel = ctx.getBean(ClientBootStrap.class).newChannel("127.0.0.1", silent.getLocalPort());
            // The last argument bounds the wait; with no answer writeAndGet returns null.
            assertNull(ctx.getBean(SimpleClientMsgHandler.class).writeAndGet(channel, new SimpleMessage(0, ClientCode.ECHO.getCode(), 0), 1));
            channel.close();
        }
    }

    @Test
    void secondLoginOfTheSameUserKeepsTheFirst() {
        SimpleUserClient first = client.login("twice-acc");
        XxsChannel channel = group.getChannelByUser(first.uid());
        // Logging the same account in again returns the very same client and keeps its channel.
        assertSame(first, client.login("twice-acc"));
        assertSame(channel, group.getChannelByUser(first.uid()));

        // Even a direct userLogin for the same user id, from another account and an unconnected
        // channel, leaves the first client and channel registered.
        group.userLogin(new XxsNioSocketChannel(), "other-acc", first.uid(), new SimpleUserClient(null));
        assertSame(first, group.getUserClient(first.uid()));
        assertSame(channel, group.getChannelByUser(first.uid()));
    }

    @Test
    void removedTempAccountChannelCanBeReplaced() {
        XxsNioSocketChannel first = new XxsNioSocketChannel();
        XxsNioSocketChannel second = new XxsNioSocketChannel();
        // The first channel registered for an account wins; a second one gets the first back until
        // the entry is removed.
        assertSame(first, group.tempAccountLogin(first, "temp-acc"));
        assertSame(first, group.tempAccountLogin(second, "temp-acc"));
        group.removeTempAccountChannel("temp-acc");
        assertSame(second, group.tempAccountLogin(second, "temp-acc"));
    }

    @Test
    void shutdownLogsEveryoneOutAndReportsTheEchoes() {
        // A separate context, so shutting it down leaves the shared client running for the other
        // tests.
        AnnotationConfigApplicationContext own = startClient();
        SimpleClient ownClient = own.getBean(SimpleClient.class);
        SimpleUserClient userClient = ownClient.login("stop-acc");
        XxsUserClient.AsyncWaitLatch wait = userClient.createAysnWaitLatch(ClientCode.ECHO);
        echo(userClient, "bye");
        userClient.waitAysnLatchRelease(wait, 2);

        ownClient.shutdown();
        // After shutdown no user clients remain logged in.
        assertEquals(0, own.getBean(ClientChannelGroup.class).getLoginedUserClientSize());
        String report = AlignFormat.newDefaultFormat().formatString(own.getBean(SimpleClientMessageMetric.class).getSnapshot());
        // Only the Received (RX) section of the report, up to the TPS top heading, is checked.
        String rx = report.substring(report.indexOf("Received (RX)"), report.indexOf("TPS top"));
        // the reply and the push that reached the listener
        assertTrue(rx.matches("(?s).*\\n1002 +\\|ECHO +\\| +2\\|.*"), rx);
        own.close();
    }
}
