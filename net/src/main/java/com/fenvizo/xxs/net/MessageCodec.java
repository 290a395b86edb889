/*
 * Turns Message objects into length-prefixed big-endian frames and back again. encode writes the
 * length of everything after the length field, then id, code, ret and the body. decode returns
 * without consuming anything until a full frame is buffered, then emits one SimpleMessage for it.
 */
package com.fenvizo.xxs.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageCodec;

import java.util.List;

/**
 * 消息编解码, 一帧一个消息(大端): int length(其后的字节数) | int id | int code | int ret | body
 */
public class MessageCodec extends ByteToMessageCodec<Message> {

    private static final int LENGTH_FIELD = 4;

    @Override
    protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) {
        // The length field counts what follows it: a 5-byte body gives a total of 16 + 5 = 21 and
        // a length of 17.
        out.writeInt(msg.getTotalLength() - LENGTH_FIELD);
        out.writeInt(msg.getId());
        out.writeInt(msg.getCode());
        out.writeInt(msg.getRet());
        out.writeBytes(msg.getData());
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (in.readableBytes() < LENGTH_FIELD) {
            return;
        }
        // getInt peeks without moving the reader index, so an incomplete frame stays buffered
        // whole for the next call.
        int length = in.getInt(in.readerIndex());
        if (in.readableBytes() < LENGTH_FIELD + length) {
            return;
        }
        in.skipBytes(LENGTH_FIELD);
        int id = in.readInt();
        int code = in.readInt();
        int ret = in.readInt();
        // The body is what remains after id, code and ret: a length of 17 leaves 17 − 12 = 5
        // bytes.
        byte[] body = new byte[length - (SimpleMessage.HEAD_LENGTH - LENGTH_FIELD)];
        in.readBytes(body);
        out.add(new SimpleMessage(id, code, ret, body));
    }
}
