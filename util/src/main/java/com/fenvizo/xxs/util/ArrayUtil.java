/*
 * Copies the first n elements, or the whole list when n exceeds its size, into a new list that
 * sorting won't reflect back.
 */
package com.fenvizo.xxs.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组与列表工具
 */
public class ArrayUtil {

    /**
     * 前 n 个元素组成的新列表, 调用者可以排序
     */
    public static <T> List<T> subList(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }
}
