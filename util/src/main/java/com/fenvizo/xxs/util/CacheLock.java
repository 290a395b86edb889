package com.fenvizo.xxs.util;

import com.fenvizo.xxs.core.logging.InternalLogger;
import com.fenvizo.xxs.core.logging.InternalLoggerFactory;
import com.google.common.collect.MapMaker;

import java.util.Collection;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 建立弱引用map，获取指定名称与关键字的锁
 */
public class CacheLock {
	
	private static final InternalLogger log = InternalLoggerFactory.getInstance(CacheLock.class);

	/**
	 * Values are weak, so an entry may vanish once no caller holds the lock; callers must keep the
	 * returned lock referenced while using it.
	 */
	//初始化大小 1024
	private static final ConcurrentMap<String, ReentrantLock> lockmap = new MapMaker()
			.initialCapacity(1024)
			.concurrencyLevel(Runtime.getRuntime().availableProcessors() + 1)
			.weakValues()	//弱引用
			.makeMap();
	
	
	/**
	 * 获取指定名称、关键字 的锁
	 */
	public static ReentrantLock getLock(Class<?> clazz, Object key) {
		//生成动态key
		return getLock(key(clazz,key));
	}
	
	protected static int size(){
		return lockmap.size();
	}
	
	protected static Collection<ReentrantLock> allLock(){
		return lockmap.values();
	}
	
	protected static boolean isEmpty(){
		return lockmap.isEmpty();
	}
	
	/**
	 * 通过key，直接获取map里的lock
	 */
	protected static ReentrantLock getLockDirect(String key){
		// Returns null when no caller has created the lock yet or when it has already been
		// collected because values are weak.
		return lockmap.get(key);
	}
	
	/**
	 * Two threads may both miss the lookup and each build a lock; putIfAbsent keeps the first one
	 * stored, so every caller of the same key ends up with the same instance.
	 */
	protected static ReentrantLock getLock(String key){
		ReentrantLock lock = lockmap.get(key);
		if (lock != null)
			return lock;
		final ReentrantLock newLock = new ReentrantLock();
		// Return the stored lock rather than the new one when another thread won the race, or two
		// callers would lock different objects.
		ReentrantLock oldLock = lockmap.putIfAbsent(key, newLock);
		if(oldLock != null)
			return oldLock;
		else
			return newLock;
	}
	
	/**
	 * 为该 class 与 关键字 生成字符串key，便于Map查找常量
	 * @param clz 可重入锁的类型
	 * @param key 控制锁的粒度、范围
	 */
	protected static String key(Class<?> clz,Object key){
		// A null key is mapped to the text "null", so it shares one lock with any key whose
		// toString is "null".
		if(key == null) {
            key = "null";
            log.error("lock key为null. class: " + clz.getName());
        }
		return clz.getName() + "_" + key.toString();
	}

}
