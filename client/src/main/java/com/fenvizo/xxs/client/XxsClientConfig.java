/*
 * Reads the client.* keys of a Typesafe Config into fields and builds a shard-id-to-server table
 * from one or more server list files. The constructor calls init, and init can be called again to
 * reload every value; a missing key or a wrong type makes the Config getter throw. The default
 * server is the entry whose shard id equals client.server.shard-id, or null when no file lists
 * that shard.
 */
package com.fenvizo.xxs.client;

import com.fenvizo.xxs.util.FileUtils;
import com.fenvizo.xxs.util.Server;
import com.typesafe.config.Config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * xxs client配置信息
 */
public class XxsClientConfig {
    // config entries
    private int serverShardId;
    private boolean loginUseWanIp;
    private Locale locale;
    private String excelPath;
    private boolean gm;
    private boolean simpleLog;
    private boolean logMsgStats;
    private String cacheGlobalPrefix;
    private boolean cacheL2Enable;
    private String cacheL2Address;
    private String cacheL2Password;
    private int cacheL1MaxElements;
    // config objects
    private Map<Integer, Server> servers = Collections.emptyMap();
    private Server defaultServer;

    public XxsClientConfig(Config appConfig) {
        init(appConfig);
    }

    /**
     * 更新配置
     * @param config 外部config对象
     */
    public void init(Config config) {
        // This must be read before loadServerList, which looks up the default server by this id;
        // for example, shard-id 3 with files listing shards 1, 2 and 3 makes shard 3 the default.
        serverShardId = config.getInt("client.server.shard-id");
        loginUseWanIp = config.getBoolean("client.server.login-use-wanip");
        loadServerList(config.getStringList("client.server.list-path"));
        // A tag such as zh-CN yields language zh with country CN.
        locale = Locale.forLanguageTag(config.getString("client.base.locale"));
        excelPath = config.getString("client.base.excel-path");
        gm = config.getBoolean("client.base.gm-enable");
        simpleLog = config.getBoolean("client.base.simple-log");
        logMsgStats = config.getBoolean("client.base.log-msg-stats");
        cacheGlobalPrefix = config.getString("client.cache.global-prefix");
        cacheL2Enable = config.getBoolean("client.cache.l2-enable");
        cacheL2Address = config.getString("client.cache.l2-address");
        cacheL2Password = config.getString("client.cache.l2-password");
        cacheL1MaxElements = config.getInt("client.cache.l1-max-elment");
    }

    /**
     * Parses the files in order into a fresh LinkedHashMap keyed by shard id. When two entries
     * share an id, the later one wins but keeps the first one's position, and an empty file list
     * gives an empty map with no default server.
     */
    private void loadServerList(List<String> serversFile) {
        Map<Integer, Server> servers = new LinkedHashMap<>();
        for (String file : serversFile) {
            List<Server> list = FileUtils.parseServers(file);
            for (Server server : list) {
                servers.put(server.getShardId(), server);
            }
        }
        // The whole map is swapped in rather than mutated, so a reload replaces the table in one
        // assignment.
        this.servers = servers;
        this.defaultServer = servers.get(serverShardId);
    }

    public int getServerShardId() {
        return serverShardId;
    }

    public boolean isLoginUseWanIp() {
        return loginUseWanIp;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getExcelPath() {
        return excelPath;
    }

    public String getCacheGlobalPrefix() {
        return cacheGlobalPrefix;
    }

    public boolean isCacheL2Enable() {
        return cacheL2Enable;
    }

    public String getCacheL2Address() {
        return cacheL2Address;
    }

    public String getCacheL2Password() {
        return cacheL2Password;
    }

    public int getCacheL1MaxElements() {
        return cacheL1MaxElements;
    }

    public boolean isGm() {
        return gm;
    }

    public boolean isSimpleLog() {
        return simpleLog;
    }

    public boolean isLogMsgStats() {
        return logMsgStats;
    }

    public Map<Integer, Server> getServers() {
        return servers;
    }

    /**
     * Returns null for a shard id that is not in the loaded lists.
     */
    public Server getServer(int shardId) {
        return servers.get(shardId);
    }

    public Server getDefaultServer() {
        return defaultServer;
    }

    @Override
    public String toString() {
        return configString();
    }

    /**
     * Builds a multi-line JSON-like dump for logs: strings are quoted, the default server appears
     * through its own toString, and the L2 password is left out.
     */
    public String configString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\n\"shardId\":").append(serverShardId);
        sb.append("\n, \"loginUseWanIp\":").append(loginUseWanIp);
        sb.append("\n, \"serverSize\":").append(servers.size());
        sb.append("\n, \"defaultServer\":").append(defaultServer);
        sb.append("\n, \"locale\":").append('"').append(locale).append('"');
        sb.append("\n, \"excelPath\":").append('"').append(excelPath).append('"');
        sb.append("\n, \"gm\":").append(gm);
        sb.append("\n, \"simpleLog\":").append(simpleLog);
        sb.append("\n, \"logMsgStatics\":").append(logMsgStats);
        sb.append("\n, \"cacheGlobalPrefix\":").append('"').append(cacheGlobalPrefix).append('"');
        sb.append("\n, \"cacheL2Enable\":").append(cacheL2Enable);
        sb.append("\n, \"cacheL2Address\":").append('"').append(cacheL2Address).append('"');
        sb.append("\n, \"cacheL1MaxElements\":").append(cacheL1MaxElements);
        sb.append('}');
        return sb.toString();
    }
}
