/*
 * Gives each client message a fixed int code. Every constant reports its enum name as its code
 * name and returns ClientModule.CLIENT from both module accessors.
 */
package com.fenvizo.xxs.proto;

/**
 * 客户端消息编号
 */
public enum ClientCode implements XxsCode {

    /** 登录, 请求体为账号, 返回体为用户id */
    LOGIN(1001),
    /** 回显 */
    ECHO(1002),
    /** GM 命令 */
    GM(1003),
    ;

    private final int code;

    ClientCode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getCodeName() {
        return name();
    }

    @Override
    public XxsModule getModule() {
        return ClientModule.CLIENT;
    }

    @Override
    public XxsModule module() {
        return ClientModule.CLIENT;
    }
}
