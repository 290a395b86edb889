/*
 * Holds one shard's address record and parses text lines into such records. parse() reads
 * whitespace-separated columns and emits one Server for the line's own shard id. It then emits one
 * extra Server for each merged shard id listed in the optional seventh column. Every record from a
 * line shares the same host, IPs and ports, and carries the line's shard id as mainShardId.
 */
package com.fenvizo.xxs.util;

import com.fenvizo.xxs.core.util.StringUtil;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Server {

    private final int shardId;

    private final String hostname;

    private final String wanIp;

    private final String lanIp;

    private final int port;

    private final int opPort;

    private final int mainShardId;

    private final ImmutableSet<Integer> mergedShardId;


    public Server(int shardId, String hostname, String wanIp, String lanIp, int port,
                  int opPort, int mainShardId, ImmutableSet<Integer> mergedShardId) {
        this.shardId = shardId;
        this.hostname = hostname;
        this.wanIp = wanIp;
        this.lanIp = lanIp;
        this.port = port;
        this.opPort = opPort;
        this.mainShardId = mainShardId;
        this.mergedShardId = mergedShardId;
    }

    public int getShardId() {
        return shardId;
    }

    public String getHostname() {
        return hostname;
    }

    public String getWanIp() {
        return wanIp;
    }

    public String getLanIp() {
        return lanIp;
    }

    public int getPort() {
        return port;
    }

    public int getOpPort() {
        return opPort;
    }

    public int getMainShardId() {
        return mainShardId;
    }

    public ImmutableSet<Integer> getMergedShardId() {
        return mergedShardId;
    }

    @Override
    public String toString() {
        return "{\"sid\":" + shardId +
                ", \"hostname\":\"" + hostname + "\"" +
                ", \"wanIp\":\"" + wanIp + "\"" +
                ", \"lanIp\":\"" + lanIp + "\"" +
                ", \"port\":" + port +
                ", \"opPort\":" + opPort +
                ", \"mainSid\":" + mainShardId +
                ", \"mergedSid\":" + mergedShardId +
                '}';
    }

    public static List<Server> parse(List<String> strs) {
        List<Server> servers = new ArrayList<>();
        for (String server : strs) {
            // Null lines, empty lines and lines starting with '#' are skipped.
            if (server == null || server.isEmpty() || server.startsWith("#")) continue;
            String[] arr = server.split("\\s+");
            // Lines with fewer than six columns are dropped without an error.
            if (arr.length < 6) continue;
            try {
                int sid = Integer.parseInt(arr[0].trim());
                String hostname = arr[1].trim();
                String wanIp = arr[2].trim();
                String lanIp = arr[3].trim();
                // The fifth column is opPort and the sixth is port, while the constructor takes
                // port before opPort.
                int opPort = Integer.parseInt(arr[4].trim());
                int port = Integer.parseInt(arr[5].trim());
                // The seventh column is optional; without it the merged set is built from an empty
                // string.
                String mergedSidStr = arr.length >= 7 ? arr[6] : "";
                ImmutableSet<Integer> mergedSids = ImmutableSet.copyOf(StringUtil.splitIntSetBySemicolon(mergedSidStr));
                // The line's own entry is its own main shard, so sid is passed twice.
                servers.add(new Server(sid, hostname, wanIp, lanIp, port, opPort, sid, mergedSids));
                if (mergedSids.isEmpty()) continue;
                for (Integer mergedSid : mergedSids) {
                    // With sid 3001 and merged ids 3004 and 3005, this line yields three Servers
                    // with shard ids 3001, 3004 and 3005, each with mainShardId 3001.
                    servers.add(new Server(mergedSid, hostname, wanIp, lanIp, port, opPort, sid, mergedSids));
                }
            } catch (Exception ex) {
                // Any bad number stops the whole parse, and the offending line becomes the
                // exception message.
                throw new RuntimeException(server, ex);
            }
        }

        return servers;
    }

    public static void main(String[] args) {
        // The tabs and the trailing space after the LAN IP both count as separators for
        // split("\\s+").
        String server1 = "2000\ts2000\t203.0.113.10\t10.13.21.82 \t9001\t8001";
        String server2 = "3001\ts3001\t203.0.113.10\t10.13.21.82 \t9001\t8001" +
                " \t ;3004;3005;3006";

        String [] arr = server1.split("\\s+");

        System.out.println(Arrays.toString(arr));

        System.out.println(parse(Arrays.asList(server1, server2)));
    }

}
