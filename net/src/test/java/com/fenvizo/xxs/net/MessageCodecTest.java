/*
 * Round-trips two messages through MessageCodec in embedded channels. The test encodes them, then
 * feeds the bytes back so the first frame spans two reads. It checks that both frames decode
 * whole, in order, and with every field intact.
 */
package com.fenvizo.xxs.net;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MessageCodecTest {

    @Test
    void framesAreWrittenAndReadBackWhole() {
        EmbeddedChannel out = new EmbeddedChannel(new MessageCodec());
        assertTrue(out.writeOutbound(new SimpleMessage(7, 1002, 0, "hello".getBytes(StandardCharsets.UTF_8)),
                new SimpleMessage(0, 1003, 5)));
        ByteBuf first = out.readOutbound();
        ByteBuf second = out.readOutbound();
        assertEquals(16 + 5, first.readableBytes());
        // The length prefix excludes its own 4 bytes: 21 encoded bytes minus 4 gives 17, which is
        // 12 header bytes plus the 5 body bytes.
        assertEquals(12 + 5, first.getInt(0));

        EmbeddedChannel in = new EmbeddedChannel(new MessageCodec());
        // the first frame arrives in two pieces, its tail in the same read as the second frame
        assertFalse(in.writeInbound(first.readRetainedSlice(10)));
        // Taking the 10-byte slice advanced first's reader index, so this composite buffer holds
        // first's remaining 11 bytes followed by all of second.
        assertTrue(in.writeInbound(Unpooled.wrappedBuffer(first, second)));

        Message echo = in.readInbound();
        assertEquals(7, echo.getId());
        assertEquals(1002, echo.code());
        assertTrue(echo.isSucess());
        assertEquals("hello", new String(echo.getData(), StandardCharsets.UTF_8));
        // The total length matches the encoded size, header plus body: 16 + 5.
        assertEquals(21, echo.getTotalLength());

        Message push = in.readInbound();
        assertEquals(0, push.getId());
        assertEquals(1003, push.getCode());
        assertEquals(5, push.getRet());
        assertFalse(push.isSucess());
        assertEquals(0, push.getBodyLength());
        // No third message is decoded from leftover bytes.
        assertNull(in.readInbound());
    }
}
