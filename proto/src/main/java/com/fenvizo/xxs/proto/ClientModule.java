/*
 * Defines the single client module, id 1 and named "client", which every ClientCode reports as its
 * module.
 */
package com.fenvizo.xxs.proto;

/**
 * 客户端模块
 */
public enum ClientModule implements XxsModule {

    CLIENT(1, "client"),
    ;

    private final int module;
    private final String moduleName;

    ClientModule(int module, String moduleName) {
        this.module = module;
        this.moduleName = moduleName;
    }

    @Override
    public int getModule() {
        return module;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }
}
