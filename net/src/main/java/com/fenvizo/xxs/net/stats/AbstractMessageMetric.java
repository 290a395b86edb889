/*
 * Collects per-message-code network statistics on a single consumer thread. Callers hand events to
 * offerStat, which only enqueues them. A loop started by init on the supplied executor takes each
 * event and updates the entry for its code plus the shared all entry, or only the unknown entry
 * when the code was never registered. The constructor creates and registers the two built-in
 * entries, init then loads subclass entries and records the range values used for formatting, and
 * getSnapshot copies every entry into a MessageSnapshot. Interrupting the executor ends the loop
 * after it drains what is left in the queue.
 */
package com.fenvizo.xxs.net.stats;

import com.codahale.metrics.MetricRegistry;
import com.fenvizo.xxs.core.util.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server和Client指标统计基类 网络消息统计<br>
 * 单一线程,单一线程池进行数据统计<br>
 * {@link #unknownCode}与{@link #allCode}为全局CodeStat<br>
 * {@link #unknownCode}代表非法code<br>
 * {@link #allCode}用来统计全部的包裹简略数据<br>
 * <p>
 * 数据格式采用MetricSet中Gauge Timer Counter Histogram四种类型,格式为：<br>
 * [globalPrefix][code].[DataTypeName]<br>
 * 如:code_stats10001.tps<br>
 * <p>
 * Timer数据包含:{@link com.codahale.metrics.Timer#getCount()},{@link com.codahale.metrics.Timer#getMeanRate()},{@link com.codahale.metrics.Timer#getFiveMinuteRate()}指标<br>
 * 并且包含一个{@link com.codahale.metrics.Snapshot}，
 * {@link com.codahale.metrics.Snapshot#getStdDev()}指标<br>
 * <p>
 * Histogram数据包含{@link com.codahale.metrics.Histogram#getCount()}指标<br>
 * 并且包含一个{@link com.codahale.metrics.Snapshot}<br>
 * Histogram虽然类似Timer,但没有{@link com.codahale.metrics.Timer#getMeanRate()}等指标<br>
 * 所以,Histogram作为Metric的补充,Gauge与Counter请自由发挥,<br>
 * 其中Gauge作为静态值<br>
 * <p>
 * <i><b>
 * 此处不提供接口等可视化界面.
 * 可视化数据应该有专门的类或第三方等来处理<br>
 * 请将{@link MetricRegistry}注册到其他监控中,自行获取相应的信息<br>
 * </b></i>
 */
public abstract class AbstractMessageMetric<CS extends CodeStat, SS extends SingleCodeStat> {

    private static final Logger log = LoggerFactory.getLogger(AbstractMessageMetric.class);

    /**
     * Prepended to each code to form its registry name, so with the defaults the all entry is
     * registered as code_stats0 and the unknown entry as code_stats-1.
     */
    public static final String GLOBAL_PREFIX = "code_stats";

    public static final int UNKNOWN_CODE = -1;
    public static final String UNKNOWN_CODE_NAME = "unknown";
    public static final int ALL_CODE = 0;
    public static final String ALL_CODE_NAME = "all";

    /**
     * 所有code的统计备忘 key:code {@link CodeStat#getCode()} value:code stats
     * 请不要修改此变量,这是本类最主要的一个变量
     */
    private final Map<Integer, CS> codeStats = new ConcurrentHashMap<>();

    /**
     * 单一code的队列，使这部分数据的统计使用单线程统计
     */
    private final BlockingQueue<SS> singleCodeQueue = new LinkedBlockingQueue<>();

    /**
     * Receives one metric set per code. The Metrics library rejects a second registration under an
     * existing name with IllegalArgumentException.
     */
    private final MetricRegistry registry;
    /**
     * Runs the single queue-consuming loop, and the lifecycle methods below stop that loop through
     * it.
     */
    private final ExecutorService executor;

    private final String globalPrefix;
    private final int unknownCode;
    private final int allCode;

    /**
     * Set at the end of init and reported as the start of every snapshot; it stays 0 until init
     * runs.
     */
    private long startTime;
    /**
     * Largest code and longest code name across all entries, carried into snapshots for
     * formatting. Both stay 0 until init.
     */
    private int maxCode;
    private int maxCodeNameLen;

    public AbstractMessageMetric(MetricRegistry registry, ExecutorService executor) {
        this(registry, executor, GLOBAL_PREFIX, UNKNOWN_CODE, ALL_CODE);
    }

    /**
     * Equal values are rejected because both built-in entries share the code map and would
     * collide.
     */
    public AbstractMessageMetric(MetricRegistry registry, ExecutorService executor, String globalPrefix, int unknownCode, int allCode) {
        this.registry = registry;
        this.executor = executor;
        this.globalPrefix = globalPrefix;
        this.unknownCode = unknownCode;
        this.allCode = allCode;
        if (unknownCode == allCode) {
            throw new IllegalArgumentException("unknownCode == allCode");
        }
        // The subclass newCodeStat runs here while the base constructor is still executing, so
        // fields declared in the subclass are not yet assigned at that point.
        init0();
    }

    private void init0() {
        CS unknownCS = newCodeStat(unknownCode, UNKNOWN_CODE_NAME);
        CS allCS = newCodeStat(allCode, ALL_CODE_NAME);

        // Each built-in entry is registered before it is added to the map. The registry expands
        // each set into one metric per key from CodeStat.getMetrics, for example code_stats0.tps.
        registry.register(globalPrefix + unknownCode, unknownCS);
        registry.register(globalPrefix + allCode, allCS);

        CS oldcs = codeStats.put(unknownCode, unknownCS);
        if (oldcs != null) {
            throw new IllegalStateException("unknownCode code stat exists");
        }

        oldcs = codeStats.put(allCode, allCS);
        if (oldcs != null) {
            throw new IllegalStateException("allCode code stat exists");
        }
    }

    /**
     * Call this once after construction; until then offered events only accumulate in the queue.
     * The consumer is started before the subclass entries are loaded and registered under
     * globalPrefix plus code.
     */
    public final void init() {
        executor.execute(() -> {
            log.debug("开始统计接收到的消息信息");
            handleQueue();
        });

        Iterator<CS> it = initAllCodeStats();
        // These local maxima start at 0 and track only subclass entries. The built-in codes and
        // names are folded in after the loop.
        int maxCode = 0;
        int maxCodeNameLen = 0;
        while (it.hasNext()) {
            CS cs = it.next();
            if (cs.getCode() == allCode) {
                throw new IllegalStateException("code " + cs.getCode() + " == allCode " + allCode);
            }
            if (cs.getCode() == unknownCode) {
                throw new IllegalStateException("code " + cs.getCode() + " == unknownCode " + unknownCode);
            }
            // A duplicate code from initAllCodeStats, or a second init that yields the same codes,
            // fails here after the earlier entries have already been stored and registered.
            if (codeStats.get(cs.getCode()) != null) {
                throw new IllegalStateException("code " + cs.getCode() + " CodeStats exists");
            }
            codeStats.put(cs.getCode(), cs);
            registry.register(globalPrefix + cs.getCode(), cs);

            if (cs.getCode() > maxCode) {
                maxCode = cs.getCode();
            }
            if (cs.getName().length() > maxCodeNameLen) {
                maxCodeNameLen = cs.getName().length();
            }
        }
        this.maxCode = MathUtil.max(maxCode, allCode, unknownCode);
        this.maxCodeNameLen = MathUtil.max(maxCodeNameLen, ALL_CODE_NAME.length(), UNKNOWN_CODE_NAME.length());
        // Marks the end of initialization, not construction, so snapshots measure from this point.
        this.startTime = System.currentTimeMillis();

        log.debug("code num {} globalPrefix {} unknownCode {} allCode {} startTime {} maxCode {} maxCodeNameLen {}",
                codeStats.size(), globalPrefix, unknownCode, allCode, startTime, maxCode, maxCodeNameLen);
    }

    /**
     * Returns true only once the executor has terminated, which includes the consumer loop
     * exiting.
     */
    @SuppressWarnings("NullableProblems")
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    /**
     * Interrupts the consumer, which drains the queue in handleRemain before it exits. The
     * returned tasks are ones that never started, such as the consumer itself if init's task was
     * still waiting.
     */
    public final List<Runnable> shutdownNow() {
        List<Runnable> waitTasks = executor.shutdownNow();
        if (!waitTasks.isEmpty()) {
            log.warn("message metric shutdown now, waiting tasks size {}", waitTasks.size());
        }
        return waitTasks;
    }

    /**
     * 体面的关闭
     *
     * @param shutdownTimeMillis 关闭等待时间
     */
    public void gracefulShutdownNow(int shutdownTimeMillis) {
        final int srcShutdownTimeMillis = shutdownTimeMillis;
        // shutdown alone does not interrupt the consumer, which stays blocked in take. The wait
        // therefore normally times out, and shutdownNow supplies the interrupt that makes the loop
        // drain and exit.
        executor.shutdown();
        try {
            while (!executor.awaitTermination(shutdownTimeMillis, TimeUnit.MILLISECONDS)) {
                log.debug("Executor did not terminate in the specified time.");
                List<Runnable> droppedTasks = executor.shutdownNow();
                log.debug("Executor was abruptly shut down. {} tasks will not be executed.", droppedTasks.size());
                // The wait doubles only when the original wait is under one second, and it resets
                // once it passes 1000 ms: 300 gives 300, then 600, then 1200, which is reset to
                // 300. An original of 1000 or more keeps the same wait every round.
                if (srcShutdownTimeMillis < 1000) {
                    shutdownTimeMillis = shutdownTimeMillis << 1;
                    if (shutdownTimeMillis > 1000) {
                        shutdownTimeMillis = srcShutdownTimeMillis;
                    }
                }
            }
        } catch (InterruptedException e) {
            // The interrupt is forced so the consumer still drains, and the caller's interrupt
            // flag is restored.
            log.error("message metric InterruptedException " + e.getMessage());
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Supplies the subclass entries once, from init. Codes must differ from allCode, from
     * unknownCode and from each other.
     */
    protected abstract Iterator<CS> initAllCodeStats();

    /**
     * Builds the entry for one code. The constructor uses it for the two built-in entries.
     */
    protected abstract CS newCodeStat(int code, String name);

    /**
     * This only enqueues. A LinkedBlockingQueue with default capacity holds up to
     * Integer.MAX_VALUE items, so offer does not block here, and the event is counted later on the
     * consumer thread.
     */
    protected final void offerStat(SS ss) {
        singleCodeQueue.offer(ss);
    }

    /**
     * Consumer loop on the executor thread. take blocks while the queue is empty, and only an
     * interrupt ends the loop, after it hands off to handleRemain.
     */
    private void handleQueue() {
        while (true) {
            SS ss;
            try {
                ss = singleCodeQueue.take();
            } catch (InterruptedException e) {
                log.info("single code queue Interrupted");
                handleRemain();
                break;
            }
            // The lookup happens per event, so a code never returned by initAllCodeStats resolves
            // to null and is routed to the unknown entry.
            CS stat = codeStats.get(ss.code);
            handleOneMsgStat(ss, stat);
        }
    }

    private void handleRemain() {
        // The logged size is read once up front. poll keeps going until the queue is empty, so
        // events offered in the meantime are counted too.
        int size = singleCodeQueue.size();
        if (size > 0) {
            log.info("single code queue remain size {}, keep handle it", size);
            SS ss;
            while ((ss = singleCodeQueue.poll()) != null) {
                CS stat = codeStats.get(ss.code);
                handleOneMsgStat(ss, stat);
            }
            log.info("single code queue remain size {} handled", size);
        }
    }

    private void handleOneMsgStat(SS ss, CS cs) {
        if (ss == null) {
            return;
        }
        // An unregistered code is counted only in the unknown entry; it never reaches the all
        // entry or the subclass hook.
        if (cs == null) {
            CS unknownStat = codeStats.get(unknownCode);
            if (unknownStat == null) {
                return;
            }
            handleStat(ss, unknownStat);
            return;
        }
        // A registered code updates the all entry first, then its own entry, then the subclass
        // hook. The all entry therefore sums every registered code but excludes unknown ones.
        CS allStat = codeStats.get(allCode);
        if (allStat != null) {
            handleStat(ss, allStat);
        }
        handleStat(ss, cs);
        handleOneMsgStat0(ss, cs);
    }

    private void handleStat(SS ss, CS cs) {
        if (ss == null || cs == null) {
            return;
        }
        // The transmit flag selects the direction. A send of length 120 adds one TX packet and 120
        // TX bytes, and its receiveLength is ignored.
        if (ss.transmit) {
            cs.getOneWayTx().update(ss.transmittedLength);
        } else {
            cs.getOneWayRx().update(ss.receiveLength);
        }
        // Only events with a positive time reach the Timer, so the tps count covers timed messages
        // only. A receive added with time 0 updates the RX figures but not tps.
        if (ss.time > 0) {
            cs.getRxtx().update(ss.time, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Per-event hook for subclasses. It is called on the consumer thread only for registered
     * codes, after the standard counters have been updated.
     */
    protected abstract void handleOneMsgStat0(SS ss, CS cs);

    public String getGlobalPrefix() {
        return globalPrefix;
    }

    public int getUnknownCode() {
        return unknownCode;
    }

    public int getAllCode() {
        return allCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMaxCode() {
        return maxCode;
    }

    public int getMaxCodeNameLen() {
        return maxCodeNameLen;
    }

    /**
     * Defaults to rates per second and durations in milliseconds.
     */
    public final MessageSnapshot getSnapshot() {
        return getSnapshot(TimeUnit.SECONDS, TimeUnit.MILLISECONDS);
    }

    public final MessageSnapshot getSnapshot(TimeUnit rateUnit, TimeUnit durationUnit) {
        List<MessageSnapshot.CodeStatSnapshot> snapshots = snapshot(rateUnit, durationUnit, codeStats.values());
        // endTime is taken at this call, so the snapshot spans from init to now.
        return new MessageSnapshot(startTime, System.currentTimeMillis(), maxCode, maxCodeNameLen, snapshots);
    }

    private List<MessageSnapshot.CodeStatSnapshot> snapshot(TimeUnit rateUnit, TimeUnit durationUnit, Collection<CS> codeStats) {
        // Timer rates are per second, and multiplying by the seconds in one rateUnit converts
        // them. MINUTES gives a factor of 60, so 2 per second becomes 120 per minute.
        final double rateFactor = rateUnit.toSeconds(1);
        // Timer durations are held in nanoseconds, and dividing by the nanoseconds in one
        // durationUnit converts them. MILLISECONDS gives 1,000,000, so 5,000,000 ns becomes 5 ms.
        final double durationFactor = durationUnit.toNanos(1);
        List<MessageSnapshot.CodeStatSnapshot> snapshots = new ArrayList<>(codeStats.size());
        // Iteration follows ConcurrentHashMap order, so the codes come out unsorted.
        for (CS cs : codeStats) {
            MessageSnapshot.CodeStatSnapshot snapshot = new MessageSnapshot.CodeStatSnapshot(
                    cs.getCode(),
                    cs.getName(),
                    new MessageSnapshot.TimerSnapshot(cs.getRxtx(), rateFactor, durationFactor),
                    new MessageSnapshot.OneWaySnapshot(cs.getOneWayTx()),
                    new MessageSnapshot.OneWaySnapshot(cs.getOneWayRx())
            );
            snapshots.add(snapshot);
        }
        return snapshots;
    }

}
