/*
 * Delegates to Guava's ImmutableMap.toImmutableMap, which keeps the stream's encounter order and
 * throws IllegalArgumentException when two elements map to the same key.
 */
package com.fenvizo.xxs.util;

import com.google.common.collect.ImmutableMap;

import java.util.function.Function;
import java.util.stream.Collector;

/**
 * Guava 集合的 Collector
 */
public class GuavaCollectors {

    /**
     * 保持流的顺序
     */
    public static <T, K, V> Collector<T, ?, ImmutableMap<K, V>> toImmutableMap(
            Function<? super T, ? extends K> keyFunction, Function<? super T, ? extends V> valueFunction) {
        return ImmutableMap.toImmutableMap(keyFunction, valueFunction);
    }
}
