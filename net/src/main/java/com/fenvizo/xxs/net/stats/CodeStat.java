/*
 * Per-code bundle of a Timer for timed messages and one packet, byte and size group for each
 * direction, exposed to a MetricRegistry as a metric set. The aggregator updates these from its
 * consumer thread and reads them for snapshots.
 */
package com.fenvizo.xxs.net.stats;

import com.codahale.metrics.Counter;
import com.codahale.metrics.ExponentiallyDecayingReservoir;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;
import com.codahale.metrics.Timer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于单一消息的统计<br>
 * 用于统计TPS及收发包的数量与长度
 */
public class CodeStat implements MetricSet {

    private final int code;
    private final String name;

    private final Timer rxtx;
    private final OneWayStat oneWayTx;
    private final OneWayStat oneWayRx;

    protected CodeStat(int code, String name) {
        this.code = code;
        this.name = name;
        this.rxtx = new Timer();
        this.oneWayTx = new OneWayStat();
        this.oneWayRx = new OneWayStat();
    }

    @Override
    public Map<String, Metric> getMetrics() {
        // A new map is built on each call. The registry reads it when the set is registered, which
        // yields names such as code_stats10001.TX bytes.
        Map<String, Metric> metrics = new HashMap<>();
        metrics.put("code", (Gauge<Integer>) () -> code);

        metrics.put("tps", rxtx);

        metrics.put("TX packets", oneWayTx.getPacks());
        metrics.put("TX bytes", oneWayTx.getTotalLength());
        metrics.put("TX Size", oneWayTx.getLengthHistogram());

        metrics.put("RX packets", oneWayRx.getPacks());
        metrics.put("RX bytes", oneWayRx.getTotalLength());
        metrics.put("RX Size", oneWayRx.getLengthHistogram());

        // Subclass extras are added last, so a subclass key equal to a built-in name such as tps
        // replaces the built-in metric.
        putMetrics(metrics);
        return Collections.unmodifiableMap(metrics);
    }

    protected void putMetrics(Map<String, Metric> metrics) {

    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Timer getRxtx() {
        return rxtx;
    }

    public OneWayStat getOneWayTx() {
        return oneWayTx;
    }

    public OneWayStat getOneWayRx() {
        return oneWayRx;
    }

    public static final class OneWayStat {
        private final Counter packs = new Counter();
        private final Counter totalLength = new Counter();
        private final Histogram lengthHistogram = new Histogram(new ExponentiallyDecayingReservoir());

        public Counter getPacks() {
            return packs;
        }

        public Counter getTotalLength() {
            return totalLength;
        }

        public Histogram getLengthHistogram() {
            return lengthHistogram;
        }

        /**
         * Every call counts a packet, but only positive lengths feed the byte total and the
         * histogram. update(0) followed by update(80) gives 2 packs, 80 bytes and a histogram
         * count of 1.
         */
        public void update(int packLength) {
            packs.inc();
            if (packLength > 0) {
                totalLength.inc(packLength);
                lengthHistogram.update(packLength);
            }
        }
    }

}
