/*
 * Sends request messages and matches their replies, and routes incoming replies and pushes to
 * waiting senders or to async listeners. A synchronous send puts a SyncMessageContext in
 * syncMsgQueue under a fresh positive id, writes the message, then blocks on the context's latch.
 * The inbound side (handleAccountMsg or handleUserMsg) removes that context by the reply's id,
 * stores the reply and counts the latch down. A user message with id <= 0 instead goes to the
 * AsyncListener for its code and may release the user's pending AsyncWaitLatch. Subclasses supply
 * the protocol-specific codes, return values and message construction.
 */
package com.fenvizo.xxs.client.net;

import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.XxsChannel;
import com.fenvizo.xxs.net.stats.ClientMessageMetric;
import com.fenvizo.xxs.proto.XxsCode;
import com.fenvizo.xxs.proto.XxsRet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientMsgHandler {

    private static final Logger log = LoggerFactory.getLogger(ClientMsgHandler.class);
    /**
     * Both flags are read once when the class loads, so changing the log level later does not
     * change them.
     */
    protected static final boolean isDebug = log.isDebugEnabled();
    protected static final boolean isTrace = log.isTraceEnabled();

    /**
     * Keyed by message id; an entry lives from just before the write until the matching reply
     * removes it, or the sender stops waiting for it.
     */
    private final ConcurrentMap<Integer, SyncMessageContext> syncMsgQueue = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and rise by one per send, so replies to synchronous sends carry positive ids;
     * past Integer.MAX_VALUE the counter wraps to negative values.
     */
    private final AtomicInteger msgIdGenerator = new AtomicInteger();

    private ClientMessageMetric messageMetric;
    //监听器工厂
    private AsyncListenerFactory asyncListenerFactory;
    //管道持有
    private ClientChannelHolder channelHolder;

    /**
     * With this constructor the metric, listener factory and channel holder stay null until their
     * setters run, and every handle and send path dereferences them.
     */
    public ClientMsgHandler() {
    }

    public ClientMsgHandler(ClientMessageMetric messageMetric, AsyncListenerFactory asyncListenerFactory, ClientChannelHolder channelHolder) {
        super();
        this.messageMetric = messageMetric;
        this.asyncListenerFactory = asyncListenerFactory;
        this.channelHolder = channelHolder;
    }

    public void setMessageMetric(ClientMessageMetric messageMetric) {
        this.messageMetric = messageMetric;
    }

    public void setAsyncListenerFactory(AsyncListenerFactory asyncListenerFactory) {
        this.asyncListenerFactory = asyncListenerFactory;
    }

    public void setChannelHolder(ClientChannelHolder channelHolder) {
        this.channelHolder = channelHolder;
    }

    /**
     * Used before the user logs in: only replies to pending synchronous sends are handled, and a
     * reply whose id has no pending context is dropped without logging.
     */
    public final void handleAccountMsg(Message msg) {
        final SyncMessageContext syncContext = syncMsgQueue.remove(msg.getId());
        if (syncContext != null) {
            messageMetric.addReceivedMsgStat(msg.code(), msg.getBodyLength(), syncContext.getTime());
            syncContext.setMsg(msg);
            syncContext.getLatch().countDown();
        }
    }

    public final void handleUserMsg(String userId, Message msg) {
        final XxsUserClient userClient = channelHolder.channelGroup().getUserClient(userId);
        if (userClient == null) {
            log.warn("resp code {} ret {} mid {} uid {} userclient is null", msg.code(), msg.getRet(), msg.getId(), userId);
            return;
        }
        //id <= 0 是异步消息
        if (msg.getId() <= 0) {
            // Pushes are looked up by message code; the metric is recorded only when a listener
            // exists.
            AsyncListener asyncListener = asyncListenerFactory.getAsyncListener(msg.code());
            if (asyncListener != null) {
                messageMetric.addReceivedMsgStat(msg.code(), msg.getBodyLength());
                asyncListener.channelRead(userClient, msg);
            }

            //判断latch与收到的消息code对不对应
            XxsUserClient.AsyncWaitLatch awl = userClient.peekAysnWaitLatch();
            // Only the head of the user's latch deque is checked, and it is released only when its
            // code equals this message's code; it runs after the listener so the listener's work
            // is done before the waiting thread wakes.
            if (awl != null && awl.getAysnWaitLatch() != null && msg.getCode() == awl.getAysnWaitCode()) {
                awl = userClient.pollAysnWaitLatch();
                awl.countDown();
                awl.reset();
            }

            // A message with no listener is still allowed to release a matching latch above before
            // this warning.
            if (asyncListener == null) {
                log.warn("msg code {} mid {} len {} ret {} not found handler", msg.code(), msg.getId(), msg.getBodyLength(), msg.getRet());
            }
        } else {
            // remove makes the hand-off happen at most once per id, so a duplicate reply finds no
            // context and is only logged.
            final SyncMessageContext syncContext = syncMsgQueue.remove(msg.getId());
            if (syncContext != null) {
                messageMetric.addReceivedMsgStat(msg.code(), msg.getBodyLength(), syncContext.getTime());
                syncContext.setMsg(msg);
                syncContext.getLatch().countDown();
            } else {
                log.warn("ignored async msg. id {} code {} ret {} uid {}", msg.getId(), msg.code(), msg.getRet(), userId);
            }
        }
    }

    /**
     * @param userId     用户唯一id
     * @param msg        消息
     */
    public final Message writeAndGet(String userId, Message msg, boolean ignoredStatRetCode) {
        XxsChannel channel = this.channelHolder.channelGroup().getChannelByUser(userId);
        return writeAndGet(channel, msg, TimeOutSec, ignoredStatRetCode);
    }

    public final Message writeAndGet(String userId, Message msg) {
        XxsChannel channel = this.channelHolder.channelGroup().getChannelByUser(userId);
        return writeAndGet(channel, msg, TimeOutSec);
    }

    public final Message writeAndGet(XxsChannel channel, Message msg) {
        return writeAndGet(channel, msg, TimeOutSec);
    }

    public final Message writeAndGet(XxsChannel channel, Message msg, boolean ignoredStatRetCode) {
        return writeAndGet(channel, msg, TimeOutSec, ignoredStatRetCode);
    }

    public final Message writeAndGet(XxsChannel channel, Message msg, int waitSec) {
        return writeAndGet(channel, msg, waitSec, false);
    }

    public final Message writeAndGet(String userId, Message msg, int waitSec) {
        XxsChannel channel = this.channelHolder.channelGroup().getChannelByUser(userId);
        return writeAndGet(channel, msg, waitSec, false);
    }

    /**
     * 发送同步消息, GM 未开启时屏蔽 GM 消息
     *
     * @param waitSec s
     */
    public final Message writeAndGet(XxsChannel channel, Message msg, int waitSec, boolean ignoredStatRetCode) {
        // A GM request while GM is disabled is answered locally with the GM-disabled return code
        // and is never sent.
        if (msg.code() == this.gmCode().getCode() && (!isGmEnable())) {
            return this.msgCopy(msg.getId(), msg.code(), this.gmDisableRet().ret());
        }
        // With no usable channel the caller gets a locally built reply carrying its own id and the
        // client-error return code instead of waiting.
        if (channel == null || !channel.isActive()) {
            return this.msgCopy(msg.getId(), msg.code(), this.clientErrorRet().ret());
        }
        final SyncMessageContext syncContext = new SyncMessageContext(ignoredStatRetCode);
        // The caller's message is not written; a message from msgCopy with a fresh id and the same
        // code, return value and data is sent, so the caller's id stays unchanged.
        final Message m = newIdMsg(msg);
        // The context is registered before the write so a reply arriving on the I/O thread before
        // write returns still finds it.
        SyncMessageContext old = syncMsgQueue.putIfAbsent(m.getId(), syncContext);
        if (old != null) {
            log.error("已经有 team listener. msgId : {}", m.getId());
        }
        syncContext.setSendTimeStamp(System.currentTimeMillis());
        messageMetric.addSendMsgStat(m.code(), m.getBodyLength());
        write(channel, m);
        // The write's boolean result is not checked; a write that fails simply ends in the wait
        // timing out.
        return waitAndGet(channel, waitSec, m, syncContext, ignoredStatRetCode);
    }

    /**
     * 停等获取消息
     */
    protected Message waitAndGet(XxsChannel channel, int waitSec, final Message m, final SyncMessageContext syncContext, boolean ignoredStatRetCode) {
        try {
            // The latch starts at 1, so await returns true only once a reply's handler has counted
            // it down.
            boolean ret = syncContext.getLatch().await(waitSec, TimeUnit.SECONDS);
            if (!ret) {
                log.error("send msg code {} msgid {} timeout {} s. channel {}", m.code(), m.getId(), waitSec, channel);
            }
        } catch (Exception e) {
            // Interruption is rethrown unchecked, with the interrupt flag restored.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new RuntimeException(e);
        } finally {
            // A reply that never came must not leave its context behind.
            syncMsgQueue.remove(m.getId(), syncContext);
        }
        // Returns null when no reply arrived, for example after a timeout; the two-argument remove
        // in the finally block only deletes the entry if it still maps to this context.
        return syncContext.getMsg();
    }

    public abstract XxsCode gmCode();

    public abstract boolean isGmEnable();

    public abstract XxsRet gmDisableRet();

    public abstract XxsRet clientErrorRet();

    /**
     * Builds a reply-shaped message locally; used here for the GM-disabled and client-error
     * answers.
     */
    public abstract Message msgCopy(int msgId, int code, int ret);

    public abstract Message msgCopy(int msgId, int code, int ret, byte[] data);


    /**
     * Holds one pending synchronous request: a latch of count 1, the reply once it arrives, and
     * the send time for latency stats.
     */
    protected static final class SyncMessageContext {
        private final boolean ignoredStatsRetOnError;
        private Message msg;
        private long sendTimeStamp;
        private final CountDownLatch latch;

        public SyncMessageContext(boolean ignoredStatsRetOnError) {
            super();
            this.ignoredStatsRetOnError = ignoredStatsRetOnError;
            this.latch = new CountDownLatch(1);
        }

        public boolean isIgnoredStatsRetOnError() {
            return ignoredStatsRetOnError;
        }

        public void setMsg(Message msg) {
            this.msg = msg;
        }

        public Message getMsg() {
            return msg;
        }

        public CountDownLatch getLatch() {
            return latch;
        }

        public void setSendTimeStamp(long sendTimeStamp) {
            this.sendTimeStamp = sendTimeStamp;
        }

        /**
         * Milliseconds since setSendTimeStamp, cut to int; for example a stamp of 1000 read at
         * 1250 gives 250.
         */
        public int getTime() {
            return (int) (System.currentTimeMillis() - sendTimeStamp);
        }
    }

    /**
     * Default wait in seconds for the writeAndGet overloads that take no waitSec.
     */
    private static final int TimeOutSec = 3;


    /**
     * Lets subclasses drop a pending context by id, whatever context it maps to.
     */
    protected final void removeSyncMsgQueue(int msgId) {
        syncMsgQueue.remove(msgId);
    }

    /**
     * putIfAbsent keeps the existing context on a clash and only logs, so the new context would
     * never be counted down by a reply.
     */
    protected final void putSyncMsgQueue(int msgId, SyncMessageContext smc) {
        SyncMessageContext old = syncMsgQueue.putIfAbsent(msgId, smc);
        if (old != null) {
            log.error("has team listener. msgId[{}]", msgId);
        }
    }


    //给消息生成一个唯一的id
    protected final int generateNextMsgId() {
        return this.msgIdGenerator.incrementAndGet();
    }

    /**
     * The fresh id is taken first, so every call consumes one id even if the message is never
     * answered.
     */
    private Message newIdMsg(Message msg) {
        return this.msgCopy(generateNextMsgId(), msg.code(), msg.getRet(), msg.getData());
    }

    /**
     * Returns false without writing when the channel is null or inactive, which writeAndGet has
     * already checked just before.
     */
    protected final boolean write(XxsChannel channel, Message msg) {
        if (channel == null) {
            log.warn("code[{}]mid[{}]client channel is null", msg.getCode(), msg.getId());
            return false;
        }
        if (!channel.isActive()) {
            log.warn("code[{}]mid[{}]channel[{}] not active", msg.getCode(), msg.getId(), channel);
            return false;
        }
        if (isTrace) {
            log.trace("send msg code {} mid {} aid {} len {}", msg.getCode(), msg.getId(), channel.getAccountId(), msg.getBodyLength());
        }
        // Writes and flushes in one call so the request leaves without waiting for another flush.
        channel.writeAndFlush(msg);
        return true;
    }

}
