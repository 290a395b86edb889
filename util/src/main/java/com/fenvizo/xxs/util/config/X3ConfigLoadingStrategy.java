/*
 * Acts as a Typesafe Config loading strategy that parses the application config from classpath
 * resources whose base name comes from the system property x3.config.basename, accepting any
 * syntax the library supports.
 */
package com.fenvizo.xxs.util.config;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigLoadingStrategy;
import com.typesafe.config.ConfigParseOptions;

/**
 * 加载系统属性 x3.config.basename 指定的 classpath 配置
 */
public class X3ConfigLoadingStrategy implements ConfigLoadingStrategy {

    @Override
    public Config parseApplicationConfig(ConfigParseOptions parseOptions) {
        return ConfigFactory.parseResourcesAnySyntax(System.getProperty("x3.config.basename"), parseOptions);
    }
}
