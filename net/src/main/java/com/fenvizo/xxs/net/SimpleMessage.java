/*
 * Immutable message made of an id, a code, a ret and a body byte array. A null or missing body is
 * replaced by one shared empty array, so getData and the length methods never see null. A ret of 0
 * counts as success, and the total length is the 16-byte header plus the body.
 */
package com.fenvizo.xxs.net;

/**
 * 简单消息: id, code, ret 与消息体
 */
public class SimpleMessage implements Message {

    /** 消息头长度: length id code ret */
    public static final int HEAD_LENGTH = 16;
    /**
     * One shared zero-length array serves every message built without a body.
     */
    private static final byte[] EMPTY_BODY = new byte[0];

    private final int id;
    private final int code;
    private final int ret;
    private final byte[] body;

    public SimpleMessage(int id, int code, int ret) {
        this(id, code, ret, EMPTY_BODY);
    }

    public SimpleMessage(int id, int code, int ret, byte[] body) {
        this.id = id;
        this.code = code;
        this.ret = ret;
        this.body = body != null ? body : EMPTY_BODY;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public int getRet() {
        return ret;
    }

    @Override
    public boolean isSucess() {
        return ret == 0;
    }

    @Override
    public int getBodyLength() {
        return body.length;
    }

    @Override
    public int getTotalLength() {
        return HEAD_LENGTH + body.length;
    }

    @Override
    public byte[] getData() {
        // Returns the stored array itself, so changing it changes this message.
        return body;
    }

    @Override
    public String toString() {
        // Prints only the body length, not its bytes.
        return "{\"id\":" + id + ", \"code\":" + code + ", \"ret\":" + ret + ", \"len\":" + body.length + '}';
    }
}
