/*
 * Shows that CacheLock keys its locks on the class name joined by "_" to the key's text. So 42 and
 * "42" share a lock, null matches "null", another class gets a different lock, and getLockDirect
 * accepts the joined name.
 */
package com.fenvizo.xxs.util;

import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CacheLockTest {

    @Test
    void sameClassAndKeyGiveTheSameLock() {
        ReentrantLock lock = CacheLock.getLock(CacheLockTest.class, 42);
        assertSame(lock, CacheLock.getLock(CacheLockTest.class, "42"));
        assertNotSame(lock, CacheLock.getLock(String.class, 42));
        assertSame(CacheLock.getLock(CacheLockTest.class, null), CacheLock.getLock(CacheLockTest.class, "null"));
        assertSame(lock, CacheLock.getLockDirect(CacheLockTest.class.getName() + "_42"));
    }
}
