/*
 * Checks that convert maps only 0 to Success, while any other value, positive or negative, maps to
 * Error, whose ret is 1.
 */
package com.fenvizo.xxs.proto;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SimpleEnumRetTest {

    @Test
    void onlyZeroConvertsToSuccess() {
        assertSame(SimpleEnumRet.Success, SimpleEnumRet.convert(0));
        assertTrue(SimpleEnumRet.convert(0).isSuccess());
        assertSame(SimpleEnumRet.Error, SimpleEnumRet.convert(5));
        assertSame(SimpleEnumRet.Error, SimpleEnumRet.convert(-1));
        assertEquals(1, SimpleEnumRet.convert(5).ret());
        assertTrue(SimpleEnumRet.convert(-1).isError());
    }
}
