/*
 * Loads the server list by reading a UTF-8 file from disk when the path exists, or else the
 * classpath resource of the same name. The lines are then handed to Server.parse. An IOException
 * is rethrown unchecked, carrying the file name.
 */
package com.fenvizo.xxs.util;

import com.google.common.io.Resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 读取服务器列表文件(UTF-8), 文件系统中没有时从classpath读取
     */
    public static List<Server> parseServers(String file) {
        try {
            Path path = Paths.get(file);
            List<String> lines = Files.exists(path)
                    ? Files.readAllLines(path, StandardCharsets.UTF_8)
                    : Resources.readLines(Resources.getResource(file), StandardCharsets.UTF_8);
            return Server.parse(lines);
        } catch (IOException e) {
            throw new UncheckedIOException(file, e);
        }
    }
}
