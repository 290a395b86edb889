/*
 * Builds ClientMessageMetric instances over a chosen set of codes and sends traffic through them.
 * It checks the per-code counts, the shared stats under code 0 (all known codes) and code -1
 * (unknown codes), and the report's sections and rows. Each test calls init before recording. It
 * reads counts only after counted has called gracefulShutdownNow.
 */
package com.fenvizo.xxs.net.stats;

import com.codahale.metrics.MetricRegistry;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ClientMessageMetricTest {

    /**
     * The anonymous subclass turns each code into a stat named "code_" plus the code.
     */
    private static ClientMessageMetric<ClientMessageMetric.ClientCodeStat> metric(int... codes) {
        return new ClientMessageMetric<ClientMessageMetric.ClientCodeStat>(new MetricRegistry(), Executors.newSingleThreadExecutor()) {
            @Override
            protected Iterator<ClientCodeStat> initAllCodeStats() {
                return Arrays.stream(codes).mapToObj(c -> newCodeStat(c, "code_" + c)).iterator();
            }

            @Override
            protected ClientCodeStat newCodeStat(int code, String name) {
                return new ClientCodeStat(code, name);
            }
        };
    }

    private static Map<Integer, MessageSnapshot.CodeStatSnapshot> counted(ClientMessageMetric<?> metric) {
        // The counts asserted afterwards are expected to be complete once this returns.
        metric.gracefulShutdownNow(50);
        // Snapshots are keyed by code. toMap throws on a duplicate key, so each code must appear
        // in the snapshot at most once.
        return metric.getSnapshot().getCodeStatSnapshots().stream()
                .collect(Collectors.toMap(s -> s.code, Function.identity()));
    }

    @Test
    void codesAreCountedUnderTheirOwnAllOrUnknownStat() {
        ClientMessageMetric<?> metric = metric(1001, 1002);
        metric.init();
        metric.addSendMsgStat(1001, 10);
        // The three-argument receive also counts toward rxtx, as the rxtx count of 1 shows.
        metric.addReceivedMsgStat(1001, 20, 5);
        metric.addReceivedMsgStat(4242, 30);

        Map<Integer, MessageSnapshot.CodeStatSnapshot> s = counted(metric);
        assertEquals(1, s.get(1001).oneWayTx.packs);
        assertEquals(20, s.get(1001).oneWayRx.totalLength);
        assertEquals(1, s.get(1001).rxtx.count);
        // Code 0 adds up the traffic of the known codes: one send and one receive, both on 1001.
        assertEquals(1, s.get(0).oneWayTx.packs);
        assertEquals(1, s.get(0).oneWayRx.packs);
        // the unknown code goes to -1 only, not to the all stat
        assertEquals(1, s.get(-1).oneWayRx.packs);
        assertEquals(30, s.get(-1).oneWayRx.totalLength);
        // 1002 is registered but saw no traffic, so it still has a snapshot with zero packs.
        assertEquals(0, s.get(1002).oneWayRx.packs);
        // The max code is the largest registered code, even though 1002 saw no traffic.
        assertEquals(1002, metric.getMaxCode());
    }

    @Test
    void initRejectsCodesOfTheGlobalStats() {
        // Codes 0 and -1 belong to the global stats, so init rejects them when they appear among
        // the registered codes.
        assertThrows(IllegalStateException.class, () -> metric(1001, 0).init());
        assertThrows(IllegalStateException.class, () -> metric(-1).init());
        // The five-argument constructor itself throws for "p", 3, 3, so the initAllCodeStats
        // override here is never reached and may return null.
        assertThrows(IllegalArgumentException.class, () -> new ClientMessageMetric<ClientMessageMetric.ClientCodeStat>(
                new MetricRegistry(), Executors.newSingleThreadExecutor(), "p", 3, 3) {
            protected Iterator<ClientCodeStat> initAllCodeStats() { return null; }
            protected ClientCodeStat newCodeStat(int code, String name) { return new ClientCodeStat(code, name); }
        });
    }

    /**
     * Keeps only lines shaped like an optional minus, digits, spaces, then a pipe. It parses the
     * text before the first space, so "-1   | ..." gives -1.
     */
    private static List<Integer> codes(String table) {
        return Arrays.stream(table.split("\n"))
                .filter(line -> line.matches("-?\\d+ *\\|.*"))
                .map(line -> Integer.valueOf(line.substring(0, line.indexOf(' ')).trim().replace("|", "")))
                .collect(Collectors.toList());
    }

    @Test
    void reportListsTheCodesThatSawTraffic() {
        ClientMessageMetric<?> metric = metric(1001, 1002, 1003);
        metric.init();
        for (int i = 0; i < 3; i++) {
            metric.addSendMsgStat(1001, 2048);
            metric.addReceivedMsgStat(1001, 100, 4);
        }
        metric.addSendMsgStat(1003, 7);
        // -5 is unregistered, so these 100000 bytes go to code -1.
        metric.addSendMsgStat(-5, 100000);
        counted(metric);

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ROOT);
        String report = new AlignFormat(true, true, true, 2, nf, Locale.ROOT).formatString(metric.getSnapshot());
        // The pattern matches nine section titles, so the split yields the text before the first
        // title plus nine sections: ten pieces.
        String[] sections = report.split("TPS statistics:\n|Transmitted \\(TX\\)|Received \\(RX\\)|TPS top|TX top 2 packs|TX top 2 length|RX top 2 packs|RX top 2 length|Overview");
        assertEquals(10, sections.length, report);
        assertEquals(Arrays.asList(0, 1001), codes(sections[1]), "TPS");
        // Rows appear in code order, and only for codes that sent something: 1002 sent nothing, so
        // it is absent.
        assertEquals(Arrays.asList(-1, 0, 1001, 1003), codes(sections[2]), "TX");
        assertEquals(Arrays.asList(0, 1001), codes(sections[3]), "RX");
        // Only membership is checked here, not order.
        assertEquals(Set.of(0, 1001), new HashSet<>(codes(sections[4])), "TPS top");
        // the top lists sort all rows by packs, then by length, biggest first, and keep the first rows
        assertEquals(Arrays.asList(0, 1001), codes(sections[5]), "TX top packs");
        // By length, -1 (100000 bytes) comes first, then 0 (3 × 2048 + 7 = 6151 bytes), which
        // beats 1001 (6144 bytes).
        assertEquals(Arrays.asList(-1, 0), codes(sections[6]), "TX top length");
        // 1001's 3 × 2048 = 6144 bytes are printed as 6KB.
        assertTrue(sections[2].contains("6KB"), sections[2]);
        // every row of a table is as wide as its header
        String[] txLines = sections[2].split("\n");
        // Index 0 is what follows the section title on its own line and index 1 is the column
        // header, so the data rows start at index 2.
        for (int i = 2; i < txLines.length; i++) {
            assertEquals(txLines[1].length(), txLines[i].length(), sections[2]);
        }
    }
}
