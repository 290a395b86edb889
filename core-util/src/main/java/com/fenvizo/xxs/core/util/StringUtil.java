/*
 * Converts between delimited text and Java collections, and adds small string and class-name
 * helpers. In the text form, entries are separated by ";" and the fields inside an entry by ",".
 * Parsing splits the input, turns each piece into a value or key/value Entry through a Spliter,
 * and adds it to a collection, map or array. Most parsers fill a caller-supplied collection and
 * return it. Building goes the other way: an Appender or a fixed format writes each element and a
 * ";" follows each one. The static Spliter and Appender instances hold no state, so they can be
 * shared freely.
 */
package com.fenvizo.xxs.core.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static String subString(String str, int len) {
        // Returns the input itself when it already fits, so ("ab", 3) gives "ab" and ("abcdef", 3)
        // gives "abc". In the second branch the min always equals len.
        if (str.length() <= len) {
            return str;
        }
        return str.substring(0, Math.min(len, str.length()));
    }

    public static String upperCaseFirst(String str) {
        // The input must be non-null and non-empty, since substring(0, 1) needs at least one
        // character. Upper-casing uses the default locale, so "abc" gives "Abc".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean notEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean notBlankAndEquals(String s1, String s2) {
        // Whitespace-only strings count as blank, but the comparison uses the untrimmed values, so
        // " a" and "a" are not equal.
        if (s1 != null && !s1.trim().isEmpty() && s2 != null && !s2.trim().isEmpty()) {
            return s1.equals(s2);
        }
        return false;
    }

    public static void splitToStrBySemicolon(String str, Collection c) {
        if (str == null || str.isEmpty()) {
            return;
        }

        // String.split keeps empty pieces in the middle and drops trailing ones, so "a;;b;" adds
        // "a", "", "b".
        String[] arr = str.split(";");
        Collections.addAll(c, arr);
    }

    public static String[] splitToArrBySemicolon(String str) {
        return splitToArr(str, ";", String.class, Function.identity());
    }

    public static <R> R[] splitToArr(String str, String regex, Class<R> clazz, Function<String, R> func) {
        // Empty or null input gives a zero-length array of clazz instead of null. For example,
        // ("1;2;3", ";", Integer.class, Integer::valueOf) gives [1, 2, 3].
        if (str == null || str.isEmpty()) {
            return (R[]) Array.newInstance(clazz, 0);
        }

        String[] strArr = str.split(regex);

        R[] arr = (R[]) Array.newInstance(clazz, strArr.length);

        for (int i = 0; i < strArr.length; i++) {
            arr[i] = func.apply(strArr[i]);
        }

        return arr;
    }

    /**
     * Same splitting as the void overload, but returns the list it was given so calls can be
     * chained.
     */
    public static List<String> splitToStrBySemicolon(String str, List<String> c) {
        if (str == null || str.isEmpty()) {
            return c;
        }

        String[] arr = str.split(";");
        Collections.addAll(c, arr);
        return c;
    }


    public static <T> Set<T> splitBySemicolon(String str, Set<T> c, Spliter<T> spliter) {
        if (str == null || str.isEmpty()) {
            return c;
        }
        String[] arr = str.split(";");
        for (String e : arr) {
            // Empty middle pieces still reach the spliter, and a null result is dropped. For
            // example, spliterInt on "1;;2" throws NumberFormatException on "".
            T t = spliter.split(e);
            if (t != null) {
                c.add(t);
            }
        }
        return c;
    }

    public static <T> List<T> splitBySemicolonToList(String str, Spliter<T> spliter) {
        if (str == null || str.isEmpty()) {
            // Empty input returns the immutable Collections.emptyList(), while other input returns
            // a new ArrayList. Callers that add to the result must allow for both cases.
            return Collections.emptyList();
        }
        String[] arr = str.split(";");
        List<T> c = new ArrayList<>(arr.length);
        for (String e : arr) {
            T t = spliter.split(e);
            if (t != null) {
                c.add(t);
            }
        }
        return c;
    }

    public static <K, V> Map<K, V> splitBySemicolon(String str, Map<K, V> m, Spliter<Entry<K, V>> spliter) {
        // Uses ";" as a regular expression for split and returns the map it was given.
        split(str, ";", m, spliter);
        return m;
    }

    public static <K, V> void split(String str, String symbol, Map<K, V> m, Spliter<Entry<K, V>> spliter) {
        if (str == null || str.isEmpty()) {
            return;
        }

        String[] arr = str.split(symbol);
        for (String e : arr) {
            // Unlike the other map parsers, this skips empty pieces before calling the spliter. A
            // later entry with an existing key overwrites the earlier value.
            if (isEmpty(e)) {
                continue;
            }
            Entry<K, V> t = spliter.split(e);
            if (t != null) {
                m.put(t.k, t.v);
            }
        }
    }

    public static Map<Integer, Integer> splitIntMapBySemicolon(String str) {
        if (isEmpty(str)) {
            // Empty input returns the immutable Collections.emptyMap(). Other input gets a new
            // mutable HashMap.
            return Collections.emptyMap();
        }
        return splitIntMapBySemicolon(str, new HashMap<>());
    }


    public static Set<Integer> splitIntSetBySemicolon(String str) {
        // The HashSet removes duplicates, so "1;2;1" gives {1, 2}.
        return splitToIntBySemicolon(str, new HashSet<>());
    }

    public static Map<Integer, Integer> splitIntMapBySemicolon(String str, Map<Integer, Integer> m) {
        if (str == null || str.isEmpty()) {
            return m;
        }
        String[] arr = str.split(";");
        for (String e : arr) {
            // spliterIntMap takes the first two comma fields, so "1,2;3,4" gives {1=2, 3=4} and
            // "1,2;1,5" gives {1=5}. A piece with one field, such as "1", throws
            // ArrayIndexOutOfBoundsException.
            Entry<Integer, Integer> t = spliterIntMap.split(e);
            if (t != null) {
                m.put(t.k, t.v);
            }
        }
        return m;
    }

    /**
     * 解析 key,subKey,v;
     * 返回 二级Map Map<key,<subKey,v>>
     */
    public static Map<Integer, Map<Integer, Integer>> splitInt2MapBySemicolon(String str) {
        Map<Integer, Map<Integer, Integer>> map = new HashMap<>();
        if (str == null || str.isEmpty()) {
            return map;
        }
        String[] arr = str.split(";");
        for (String e : arr) {
            // String.split drops trailing empty fields, so "1,2," gives two fields and is skipped,
            // while ",2,3" gives three fields and Integer.valueOf("") throws
            // NumberFormatException.
            String[] t = e.split(",");
            if (t.length != 3) {
                // An entry that does not have exactly three comma-separated fields is skipped;
                // entries after it are still read. For example, "1,2,3;4,5;6,7,8" yields
                // {1={2=3}, 6={7=8}}.
                continue;
            }
            // Inner maps are created lazily for each first field and shared by later entries with
            // that key, so "1,2,3;1,4,5" gives {1={2=3, 4=5}}.
            Map<Integer, Integer> map2 = map.get(Integer.valueOf(t[0]));
            if (map2 == null) {
                map2 = new HashMap<>();
                map.put(Integer.valueOf(t[0]), map2);
            }
            map2.put(Integer.valueOf(t[1]), Integer.valueOf(t[2]));
        }
        return map;
    }

    /**
     * 拼装二级Map key1,key2,Value;
     */
    public static String append2BySemicolon(Map<Integer, Map<Integer, Integer>> map) {
        // Writes the format read by splitInt2MapBySemicolon. {1={2=3}} gives "1,2,3;", and the
        // trailing ";" is dropped again by split on reading. An outer key whose inner map is empty
        // writes nothing, so it does not come back on a round trip.
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Map<Integer, Integer>> entry : map.entrySet()) {
            Map<Integer, Integer> m = entry.getValue();
            for (Map.Entry<Integer, Integer> e : m.entrySet()) {
                sb.append(entry.getKey()).append(",").
                        append(e.getKey()).append(",").append(e.getValue()).append(";");
            }
        }
        return sb.toString();
    }

    public static Map<Long, Integer> splitLongIntMapBySemicolon(String str, Map<Long, Integer> m) {
        if (str == null || str.isEmpty()) {
            return m;
        }
        String[] arr = str.split(";");
        for (String e : arr) {
            // Keys are parsed as Long, so "10000000000,1" gives {10000000000=1}. Malformed pieces
            // throw just as they do for the Integer map.
            Entry<Long, Integer> t = spliterLongIntMap.split(e);
            if (t != null) {
                m.put(t.k, t.v);
            }
        }
        return m;
    }

    public static Map<Integer, Float> splitFloatMapBySemicolon(String str, Map<Integer, Float> m) {
        if (str == null || str.isEmpty()) {
            return m;
        }
        String[] arr = str.split(";");
        for (String e : arr) {
            // Values go through Float.valueOf, so "1,0.5;2,3" gives {1=0.5, 2=3.0}.
            Entry<Integer, Float> t = spliterFloatMap.split(e);
            if (t != null) {
                m.put(t.k, t.v);
            }
        }
        return m;
    }

    public static Map<String, String> splitStrMapBySemicolon(String str) {
        return splitStrMapBySemicolon(str, new HashMap<>());
    }


    public static Map<String, String> splitStrMapBySemicolon(String str, Map<String, String> m) {
        if (str == null || str.isEmpty()) {
            return m;
        }
        String[] arr = str.split(";");
        for (String e : arr) {
            // A piece without a comma maps to "", and fields after the second are ignored. So
            // "a,b;c;d,e,f" gives {a=b, c="", d=e}, and "a," also gives a="" because the trailing
            // empty field is dropped.
            String[] arr1 = e.split(",");

            m.put(arr1[0], arr1.length > 1 ? arr1[1] : "");

        }


        return m;
    }


    private final static Spliter<Entry<Integer, Integer>> spliterIntMap = new Spliter<Entry<Integer, Integer>>() {
        @Override
        public Entry<Integer, Integer> split(String str) {
            String[] arr = str.split(",");
            // Fields after the second are ignored; at least two are required.
            return new Entry<>(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]));
        }
    };


    private final static Spliter<Entry<Long, Integer>> spliterLongIntMap = new Spliter<Entry<Long, Integer>>() {
        @Override
        public Entry<Long, Integer> split(String str) {
            String[] arr = str.split(",");
            return new Entry<>(Long.valueOf(arr[0]), Integer.valueOf(arr[1]));
        }
    };

    /**
     * Writes each entry as "key,value;", for example {1=2, 3=4} gives "1,2;3,4;". The order
     * follows the map's iteration order.
     */
    public static String appendBySemicolon(Map<Integer, Integer> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            sb.append(entry.getKey()).append(",").append(entry.getValue()).append(";");
        }
        return sb.toString();
    }


    /**
     * Turns one split piece into a value. Callers that check for null treat a null return as "skip
     * this piece".
     */
    public interface Spliter<T> {
        public T split(String str);
    }


    public static class Entry<K, V> {

        /**
         * Left package-private and final so the split methods in this class read k and v directly
         * without accessors.
         */
        final K k;

        final V v;

        public Entry(K k, V v) {
            this.k = k;
            this.v = v;
        }
    }

    private final static Spliter<Entry<Integer, Float>> spliterFloatMap = new Spliter<Entry<Integer, Float>>() {
        @Override
        public Entry<Integer, Float> split(String str) {
            String[] arr = str.split(",");
            return new Entry<>(Integer.valueOf(arr[0]), Float.valueOf(arr[1]));
        }
    };

    /**
     * Ready-made piece converters for splitBySemicolon and splitBySemicolonToList. spliterInt and
     * spliterLong throw NumberFormatException on non-numeric or empty pieces.
     */
    public final static Spliter<Integer> spliterInt = new Spliter<Integer>() {

        @Override
        public Integer split(String str) {
            return Integer.valueOf(str);
        }
    };


    public final static Spliter<String> spliterStr = new Spliter<String>() {

        @Override
        public String split(String str) {
            return str;
        }
    };


    public final static Spliter<Long> spliterLong = new Spliter<Long>() {

        @Override
        public Long split(String str) {
            return Long.valueOf(str);
        }
    };


    public static String appendStrMapBySemicolon(Map<String, String> map) {
        // Output reads back with splitStrMapBySemicolon only if keys and values contain no "," or
        // ";". A null value is written as "null".
        return appendBySemicolon(map, appenderStrMap);
    }

    public static <K, V> String appendBySemicolon(Map<K, V> map, Appender<Map.Entry<K, V>> appender) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // The appender writes only the entry itself; this loop adds the ";" after every entry,
            // including the last.
            appender.append(sb, entry);
            sb.append(";");
        }
        return sb.toString();
    }


    /**
     * Writes one element into the shared builder without any separator. The calling method adds
     * the separators.
     */
    public interface Appender<T> {
        public void append(StringBuilder sb, T t);
    }

    public final static Appender<Map.Entry<String, String>> appenderStrMap = (sb, t) -> {
        sb.append(t.getKey()).append(",").append(t.getValue());
    };

    public static String appendIntMapBySemicolon(Map<Integer, Integer> map) {
        // Produces the same "key,value;" text as appendBySemicolon(Map<Integer, Integer>).
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            appenderIntMap.append(sb, entry);
            sb.append(";");
        }
        return sb.toString();
    }

    public static String appendLongIntMapBySemicolon(Map<Long, Integer> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, Integer> entry : map.entrySet()) {
            appenderLongIntMap.append(sb, entry);
            sb.append(";");
        }
        return sb.toString();
    }

    private final static Appender<Map.Entry<Integer, Integer>> appenderIntMap = new Appender<Map.Entry<Integer, Integer>>() {
        @Override
        public void append(StringBuilder sb, Map.Entry<Integer, Integer> t) {
            sb.append(t.getKey()).append(",").append(t.getValue());
        }
    };


    private final static Appender<Map.Entry<Long, Integer>> appenderLongIntMap = new Appender<Map.Entry<Long, Integer>>() {
        @Override
        public void append(StringBuilder sb, Map.Entry<Long, Integer> t) {
            sb.append(t.getKey()).append(",").append(t.getValue());
        }
    };


    /**
     * Works for any element type: the appender formats each element and ";" follows each one. A
     * null or empty collection gives "".
     */
    public static <T> String appendBySemicolon(Collection<? extends T> c, Appender<T> appender) {
        if (c == null || c.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (T t : c) {
            appender.append(sb, t);
            sb.append(";");
        }
        return sb.toString();
    }


    public static List<Integer> splitToIntListBySemicolon(final String str) {
        // The ArrayList keeps the input order and any duplicates, so "3;1;3" gives [3, 1, 3].
        return splitToIntBySemicolon(str, new ArrayList<>());
    }

    public static List<Integer> splitToIntBySemicolon(final String str, List<Integer> l) {
        // The cast selects the Collection overload. Without it, the call would resolve to this
        // List overload again and recurse until the stack overflows.
        splitToIntBySemicolon(str, (Collection<Integer>) l);
        return l;
    }


    public static List<Long> splitToLongBySemicolon(final String str, List<Long> l) {
        // Same cast reason: without it the call would resolve to this List overload itself.
        splitToLongBySemicolon(str, (Collection<Long>) l);
        return l;
    }

    public static Set<Long> splitToLongBySemicolonSet(final String str, Set<Long> l) {
        // No cast is needed here, because a Set argument can only match the Collection overload.
        splitToLongBySemicolon(str, l);
        return l;
    }

    public static Set<Integer> splitToInt(final String str, final String splitRegexStr, Set<Integer> l) {
        // The cast selects the Collection overload instead of calling this method again.
        splitToInt(str, splitRegexStr, (Collection<Integer>) l);
        return l;
    }


    public static List<Integer> splitToInt(final String str, final String splitRegexStr, List<Integer> l) {
        splitToInt(str, splitRegexStr, (Collection<Integer>) l);
        return l;
    }


    public static Set<Integer> splitToIntBySemicolon(String str, Set<Integer> l) {
        splitToIntBySemicolon(str, (Collection<Integer>) l);
        return l;
    }

    public static void splitToIntBySemicolon(String str, Collection<Integer> l) {
        splitToInt(str, ";", l);
    }

    public static void splitToInt(final String str, final String splitRegexStr, Collection<Integer> l) {
        if (str == null || str.isEmpty()) {
            return;
        }
        // splitRegexStr is a regular expression, so "|" or "." must be escaped to mean the literal
        // character. Empty pieces are skipped, so "1;;2" gives 1 and 2, while " 2" throws from
        // parseInt.
        String[] arr = str.split(splitRegexStr);
        for (String e : arr) {
            if (e == null || e.isEmpty()) {
                continue;
            }
            l.add(Integer.parseInt(e));
        }
    }

    public static void splitToLongBySemicolon(String str, Collection<Long> l) {
        if (str == null || str.isEmpty()) {
            return;
        }
        String[] arr = str.split(";");
        for (String e : arr) {
            if (e == null || e.isEmpty()) {
                continue;
            }
            // Same rules as splitToInt but parses each piece with Long.parseLong.
            l.add(Long.parseLong(e));
        }
    }

    public static void splitToIntBySemicolon(String str, Collection<Integer> l, String regex) {
        if (str == null || str.isEmpty()) {
            return;
        }
        // Behaves like splitToInt with the separator moved to the last parameter. regex is a
        // regular expression, not a fixed semicolon.
        String[] arr = str.split(regex);
        for (String e : arr) {
            if (e == null || e.isEmpty()) {
                continue;
            }
            l.add(Integer.parseInt(e));
        }
    }

    public static int[] splitToIntByComma(String str) {
        if (str == null || str.isEmpty()) {
            // Empty or null input returns null rather than an empty array, so callers must check
            // for it. "1,2,3" gives [1, 2, 3], and "1,,2" throws NumberFormatException on the
            // empty middle piece.
            return null;
        }

        String[] arr = str.split(",");

        int[] intArr = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            intArr[i] = Integer.parseInt(arr[i]);
        }
        return intArr;

    }

    public static String appendBySemicolon(Collection<? extends Number> c) {
        if (c == null || c.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Number i : c) {
            // Each number is written with its toString, so [1, 2.5] gives "1;2.5;".
            sb.append(i).append(";");
        }
        return sb.toString();
    }


    public static String append(Collection<? extends Number> c, String ch) {
        if (c == null || c.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Number i : c) {
            // The delimiter follows every element, including the last: ([1, 2], "|") gives "1|2|".
            sb.append(i).append(ch);
        }
        return sb.toString();
    }

    private static final char PACKAGE_SEPARATOR_CHAR = '.';

    public static String simpleClassName(Object o) {
        if (o == null) {
            // A null object gives the fixed text "null_object" instead of throwing.
            return "null_object";
        }
        return simpleClassName(o.getClass());
    }


    public static String simpleClassName(Class<?> clazz) {
        String className = Objects.requireNonNull(clazz, "clazz").getName();
        // Only the package is removed. Nested classes keep "$", so "a.b.Outer$Inner" gives
        // "Outer$Inner", and a class with no package is returned whole.
        final int lastDotIdx = className.lastIndexOf(PACKAGE_SEPARATOR_CHAR);
        if (lastDotIdx > -1) {
            return className.substring(lastDotIdx + 1);
        }
        return className;
    }

    public static void main(String[] args) {
        testGenericType();
    }

    private static void testGenericType() {
        // Printing arr directly shows the array's identity text; Arrays.toString shows the
        // contents, here [1, 2, 3].
        Integer[] arr = splitToArr("1;2;3", ";", Integer.class, Integer::valueOf);
        System.out.println(arr + " v " + Arrays.toString(arr));
    }

    public static final String DOT = ".";
    public static final String COLON = ":";
    public static final String COMMA = ",";
    public static final String SEMICOLON = ";";
    public static final String POUND_SIGN = "#";
    public static final String AMPERSAND = "&";
    public static final String HYPHEN = "-";
    public static final String Vertical_Bar = "|";

    public static final String UNDER_LINE = "_";


    public static void joining(StringBuilder sb, CharSequence delimiter, Object... els) {
        // The delimiter goes only between elements, so (sb, ",", 1, 2, 3) appends "1,2,3". Null
        // elements appear as "null", and no elements appends nothing.
        for (int i = 0; i < els.length; i++) {
            Object el = els[i];
            if (i == 0) {
                sb.append(el);
            } else {
                sb.append(delimiter).append(el);
            }
        }
    }

    public static void joining(StringBuilder sb, CharSequence delimiter, CharSequence prefix, CharSequence suffix, Object... els) {
        // Prefix and suffix are always written, so an empty els appends just prefix and suffix,
        // for example "[]".
        sb.append(prefix);
        joining(sb, delimiter, els);
        sb.append(suffix);
    }


    public static String buildSpringBeanName(Class<?> clazz) {
        // Strips the package and any "$$" suffix, then lowercases the first letter. For example,
        // "a.b.MyService$$X" gives "myService" and "a.b.Outer$Inner" gives "outer.Inner".
        String shortClassName = getShortName(clazz.getName());
        return decapitalize(shortClassName);
    }


    public static final String CGLIB_CLASS_SEPARATOR = "$$";

    private static final char PACKAGE_SEPARATOR = '.';

    private static final char INNER_CLASS_SEPARATOR = '$';


    /**
     * 去掉包名和 CGLIB 后缀, 内部类的 '$' 换成 '.'
     */
    public static String getShortName(String className) {
        int lastDotIndex = className.lastIndexOf(PACKAGE_SEPARATOR);
        // The "$$" suffix must be cut before "$" is replaced; otherwise "$$" would turn into "..".
        // With no dot, lastDotIndex is -1 and the name starts at index 0.
        int nameEndIndex = className.indexOf(CGLIB_CLASS_SEPARATOR);
        if (nameEndIndex == -1) {
            nameEndIndex = className.length();
        }
        String shortName = className.substring(lastDotIndex + 1, nameEndIndex);
        shortName = shortName.replace(INNER_CLASS_SEPARATOR, PACKAGE_SEPARATOR);
        return shortName;
    }


    /**
     * 首字母小写; 前两个字母都大写时保持原样
     */
    public static String decapitalize(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        // "URL" and "ABc" stay unchanged because their first two letters are upper case. "FooBar"
        // gives "fooBar", and "A" gives "a".
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) &&
                Character.isUpperCase(name.charAt(0))) {
            return name;
        }
        char chars[] = name.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }
}
