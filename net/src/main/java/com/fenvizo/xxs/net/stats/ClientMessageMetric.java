/*
 * Client-side metric. Its public methods turn each sent or received message into a queued event
 * for the base-class consumer, and its per-event hook adds nothing. Subclasses still supply the
 * code entries through initAllCodeStats and newCodeStat.
 */
package com.fenvizo.xxs.net.stats;

import com.codahale.metrics.MetricRegistry;

import java.util.concurrent.ExecutorService;

public abstract class ClientMessageMetric<CS extends ClientMessageMetric.ClientCodeStat>
        extends AbstractMessageMetric<CS, ClientMessageMetric.ClientSingleCodeStat> {

    public ClientMessageMetric(MetricRegistry registry, ExecutorService executorService) {
        super(registry, executorService);
    }

    public ClientMessageMetric(MetricRegistry registry, ExecutorService executorService, String globalPrefix, int unknownCode, int allCode) {
        super(registry, executorService, globalPrefix, unknownCode, allCode);
    }

    /**
     * A send records only its length and no time, so it never reaches the Timer.
     */
    public void addSendMsgStat(int code, int sendLength) {
        ClientSingleCodeStat ss = new ClientSingleCodeStat(code, true);
        ss.transmittedLength = sendLength;
        offerStat(ss);
    }

    public void addReceivedMsgStat(int code, int receivedLength) {
        addReceivedMsgStat(code, receivedLength, 0);
    }

    /**
     * time is in milliseconds. A value of 0 or less leaves the Timer untouched, and the
     * two-argument overload passes 0.
     */
    public void addReceivedMsgStat(int code, int receivedLength, int time) {
        ClientSingleCodeStat ss = new ClientSingleCodeStat(code, false);
        ss.receiveLength = receivedLength;
        ss.time = time;
        offerStat(ss);
    }

    @Override
    protected void handleOneMsgStat0(ClientSingleCodeStat ss, ClientCodeStat cs) {
        // 这里处理那些Timer等统计无法解决的数据
        // Timer等统计数据请注册进CodeStats中
    }


    static final class ClientSingleCodeStat extends SingleCodeStat {
        ClientSingleCodeStat(int code, boolean send) {
            super(code, send);
        }
    }

    public static final class ClientCodeStat extends CodeStat {

        public ClientCodeStat(int code, String name) {
            super(code, name);
        }
    }

}
