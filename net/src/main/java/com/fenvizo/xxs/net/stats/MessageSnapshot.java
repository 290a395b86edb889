/*
 * Point-in-time copy of per-code statistics built by the aggregator's getSnapshot. It holds plain
 * values read from each code's Timer and its two direction groups, already converted to the
 * requested rate and duration units. The nested fields have no getters and package access only, so
 * formatters in this package read them directly. The list is stored as passed in.
 */
package com.fenvizo.xxs.net.stats;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;

import java.util.List;

public class MessageSnapshot {

    private final long startTime;
    private final long endTime;
    private final int maxCode;
    private final int maxCodeNameLen;
    private final List<CodeStatSnapshot> codeStatSnapshots;

    public MessageSnapshot(long startTime, long endTime, int maxCode, int maxCodeNameLen, List<CodeStatSnapshot> codeStatSnapshots) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxCode = maxCode;
        this.maxCodeNameLen = maxCodeNameLen;
        this.codeStatSnapshots = codeStatSnapshots;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMaxCode() {
        return maxCode;
    }

    public int getMaxCodeNameLen() {
        return maxCodeNameLen;
    }

    public List<CodeStatSnapshot> getCodeStatSnapshots() {
        return codeStatSnapshots;
    }

    /**
     * Rates arrive per second, so the factor is the number of seconds in the target unit.
     */
    protected static double convertRate(double rate, double rateFactor) {
        return rate * rateFactor;
    }

    /**
     * Divides a nanosecond value by the nanoseconds per target unit; a factor of 1.0 leaves the
     * value unchanged.
     */
    protected static double convertDuration(double duration, double durationFactor) {
        return duration / durationFactor;
    }

    public static final class HistogramSnapshot extends MetricSnapshot {

        final long count;


        /**
         * A factor of 1.0 keeps packet sizes in bytes as recorded, because these histograms hold
         * lengths rather than durations.
         */
        public HistogramSnapshot(Histogram histogram) {
            this(histogram.getSnapshot(), histogram.getCount(), 1.0);
        }

        /**
         * The total count is passed in separately because the snapshot holds only a reservoir
         * sample of the values.
         */
        public HistogramSnapshot(Snapshot ss, long count, double durationFactor) {
            super(convertDuration(ss.getMin(), durationFactor),
                    convertDuration(ss.getMax(), durationFactor),
                    convertDuration(ss.getMean(), durationFactor),
                    convertDuration(ss.getStdDev(), durationFactor),
                    convertDuration(ss.getMedian(), durationFactor),
                    convertDuration(ss.get75thPercentile(), durationFactor),
                    convertDuration(ss.get95thPercentile(), durationFactor),
                    convertDuration(ss.get98thPercentile(), durationFactor),
                    convertDuration(ss.get99thPercentile(), durationFactor),
                    convertDuration(ss.get999thPercentile(), durationFactor));
            this.count = count;
        }
    }

    public static final class TimerSnapshot {

        final long count;
        final double meanRate;
        final double oneMinuteRate;
        final double fiveMinuteRate;
        final double fifteenMinuteRate;
        final HistogramSnapshot histogramSnapshot;

        /**
         * The mean rate covers the whole life of the timer, while the one-, five- and
         * fifteen-minute rates are decaying averages.
         */
        public TimerSnapshot(Timer timer, double rateFactor, double durationFactor) {
            this.count = timer.getCount();
            this.meanRate = convertRate(timer.getMeanRate(), rateFactor);
            this.oneMinuteRate = convertRate(timer.getOneMinuteRate(), rateFactor);
            this.fiveMinuteRate = convertRate(timer.getFiveMinuteRate(), rateFactor);
            this.fifteenMinuteRate = convertRate(timer.getFifteenMinuteRate(), rateFactor);
            this.histogramSnapshot = new HistogramSnapshot(timer.getSnapshot(), timer.getCount(), durationFactor);
        }
    }

    public static final class OneWaySnapshot {
        final long packs;
        final long totalLength;
        final HistogramSnapshot length;

        /**
         * packs counts every packet, but length sees only positive lengths, so packs can exceed
         * length.count.
         */
        public OneWaySnapshot(CodeStat.OneWayStat oneWay) {
            this.packs = oneWay.getPacks().getCount();
            this.totalLength = oneWay.getTotalLength().getCount();
            this.length = new HistogramSnapshot(oneWay.getLengthHistogram());
        }
    }

    public static final class CodeStatSnapshot {
        final int code;
        final String name;
        final TimerSnapshot rxtx;
        final OneWaySnapshot oneWayTx;
        final OneWaySnapshot oneWayRx;

        public CodeStatSnapshot(int code, String name, TimerSnapshot rxtx, OneWaySnapshot oneWayTx, OneWaySnapshot oneWayRx) {
            this.code = code;
            this.name = name;
            this.rxtx = rxtx;
            this.oneWayTx = oneWayTx;
            this.oneWayRx = oneWayRx;
        }
    }

    /**
     * Fields shared by the histogram views, each already divided by the duration factor.
     */
    public static class MetricSnapshot {
        final double min;
        final double max;
        final double mean;
        final double stdDev;
        final double median;
        final double p75;
        final double p95;
        final double p98;
        final double p99;
        final double p999;

        public MetricSnapshot(double min, double max, double mean, double stdDev, double median, double p75, double p95, double p98, double p99, double p999) {
            this.min = min;
            this.max = max;
            this.mean = mean;
            this.stdDev = stdDev;
            this.median = median;
            this.p75 = p75;
            this.p95 = p95;
            this.p98 = p98;
            this.p99 = p99;
            this.p999 = p999;
        }
    }
}
