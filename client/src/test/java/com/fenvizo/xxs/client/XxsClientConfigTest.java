/*
 * Checks how XxsClientConfig reads server lists and the shard id from system properties. load
 * writes each list to its own temporary file and points client.server.list-path.N at it. It also
 * sets client.server.shard-id and clears the config cache before loading, so each test sees only
 * its own settings. clear removes list paths 0 and 1 and the shard id afterwards, so a test may
 * pass at most two lists.
 */
package com.fenvizo.xxs.client;

import com.fenvizo.xxs.util.Server;
import com.fenvizo.xxs.util.config.X3ConfigFactory;
import com.google.common.collect.ImmutableSet;
import com.typesafe.config.ConfigFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class XxsClientConfigTest {

    @TempDir
    Path dir;

    private XxsClientConfig load(int shardId, String... lists) throws IOException {
        for (int i = 0; i < lists.length; i++) {
            Path file = dir.resolve("servers" + i + ".txt");
            Files.writeString(file, lists[i]);
            System.setProperty("client.server.list-path." + i, file.toString());
        }
        System.setProperty("client.server.shard-id", String.valueOf(shardId));
        ConfigFactory.invalidateCaches();
        return new XxsClientConfig(X3ConfigFactory.load("client"));
    }

    @AfterEach
    void clear() {
        System.clearProperty("client.server.list-path.0");
        System.clearProperty("client.server.list-path.1");
        System.clearProperty("client.server.shard-id");
        ConfigFactory.invalidateCaches();
    }

    @Test
    void serverListsAreMergedAndOverriddenByShardId() throws IOException {
        // Id 7 appears in both lists; hostname s7 and ports 8001/8002 show that the later list's
        // line replaces the first list's "old" line, and with shard id 7 that line becomes the
        // default server.
        XxsClientConfig config = load(7,
                "# comment\n1 s1 198.51.100.1 10.0.0.1 9002 9001\n\n2 s2 short line\n7 old 198.51.100.7 10.0.0.7 1 2\n",
                "7 s7 198.51.100.9 10.0.0.9 8002 8001 ;8;9\n");

        // 1, 7, and the merged 8 and 9; the comment, blank and short lines are skipped
        assertEquals(ImmutableSet.of(1, 7, 8, 9), config.getServers().keySet());
        Server def = config.getDefaultServer();
        assertEquals("s7", def.getHostname());
        assertEquals(8001, def.getPort());
        assertEquals(8002, def.getOpPort());
        // Server 9 comes from the ";8;9" suffix of the line for 7, so its main shard id is 7 and
        // it shares that line's LAN ip.
        Server merged = config.getServer(9);
        assertEquals(7, merged.getMainShardId());
        assertEquals("10.0.0.9", merged.getLanIp());
        assertEquals(7, config.getServerShardId());
        // No cache setting is given, so this is the configured default.
        assertEquals(10000, config.getCacheL1MaxElements());
        assertTrue(config.configString().contains("\"defaultServer\":{\"sid\":7"));
    }

    @Test
    void badNumberFailsWithItsLine() {
        // A field that is not a number aborts loading, and the exception message is exactly the
        // offending line.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> load(1, "1 s1 198.51.100.1 10.0.0.1 x9002 9001\n"));
        assertEquals("1 s1 198.51.100.1 10.0.0.1 x9002 9001", e.getMessage());
    }

    @Test
    void noServerForShardIdGivesNullDefault() throws IOException {
        // No listed server has id 3, so the default server is null while the listed servers still
        // load.
        XxsClientConfig config = load(3, "1 s1 198.51.100.1 10.0.0.1 9002 9001\n");
        assertNull(config.getDefaultServer());
        assertEquals(1, config.getServers().size());
    }
}
