/*
 * Message statistics with one ClientCodeStat per ClientCode constant, each created from that
 * code's number and name.
 */
package com.fenvizo.xxs.client.net;

import com.codahale.metrics.MetricRegistry;
import com.fenvizo.xxs.net.stats.ClientMessageMetric;
import com.fenvizo.xxs.proto.ClientCode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/**
 * 每个 ClientCode 一个统计
 */
public class SimpleClientMessageMetric extends ClientMessageMetric<ClientMessageMetric.ClientCodeStat> {

    public SimpleClientMessageMetric(MetricRegistry registry, ExecutorService executorService) {
        super(registry, executorService);
    }

    @Override
    protected Iterator<ClientCodeStat> initAllCodeStats() {
        // The stream yields one stat per ClientCode constant in declaration order; entries are
        // built as the iterator is consumed.
        return Arrays.stream(ClientCode.values()).map(c -> newCodeStat(c.getCode(), c.getCodeName())).iterator();
    }

    @Override
    protected ClientCodeStat newCodeStat(int code, String name) {
        return new ClientCodeStat(code, name);
    }
}
