/*
 * Sets JVM-wide system properties naming the x3 prefix, the given basename and
 * X3ConfigLoadingStrategy, then loads Typesafe Config through that strategy.
 */
package com.fenvizo.xxs.util.config;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class X3ConfigFactory {

    public static Config load(String resourceBasename) {
        System.setProperty("x3.config.prefix", "x3");
        System.setProperty("x3.config.basename", resourceBasename);
        System.setProperty("config.strategy", X3ConfigLoadingStrategy.class.getCanonicalName());
        return ConfigFactory.load();
    }
}
