/*
 * Pins down StringUtil's parsing and joining rules by example. Integer lists skip empty pieces but
 * reject spaces. Maps keep the last value for a repeated key and reject empty pieces. Two-level
 * maps drop entries without three fields and merge entries sharing an outer key. Each map kind
 * also survives a round trip through its matching append method. The remaining asserts fix where
 * separators, prefixes and suffixes go and how class and bean names are shortened.
 */
package com.fenvizo.xxs.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StringUtilTest {

    @Test
    void intListsSkipEmptyPiecesAndFailOnBadOnes() {
        // Leading and doubled semicolons yield no element, while null gives an empty list.
        assertEquals(Arrays.asList(1, 2, 3), StringUtil.splitToIntListBySemicolon(";1;;2;3"));
        assertTrue(StringUtil.splitToIntListBySemicolon(null).isEmpty());
        // Pieces are not trimmed, so " 2" fails to parse.
        assertThrows(NumberFormatException.class, () -> StringUtil.splitToIntListBySemicolon("1; 2"));
        assertNull(StringUtil.splitToIntByComma(""));
        assertArrayEquals(new Integer[]{1, 2}, StringUtil.splitToArr("1|2", "\\|", Integer.class, Integer::valueOf));
    }

    @Test
    void mapsRoundTripAndKeepTheLastValue() {
        Map<Integer, Integer> m = StringUtil.splitIntMapBySemicolon("1,2;3,4;1,5");
        assertEquals(Map.of(1, 5, 3, 4), m);
        assertEquals(m, StringUtil.splitIntMapBySemicolon(StringUtil.appendIntMapBySemicolon(m)));
        // Unlike the integer list, an empty piece inside an int map throws.
        assertThrows(NumberFormatException.class, () -> StringUtil.splitIntMapBySemicolon("1,2;;3,4"));
        // A key with no comma maps to "", and only the first value after the key is kept, so "d"
        // is dropped.
        assertEquals(Map.of("a", "", "b", "c"), StringUtil.splitStrMapBySemicolon("a;b,c,d"));

        Map<String, Integer> split = new HashMap<>();
        StringUtil.split(";;a=1;", ";", split, e -> new StringUtil.Entry<>(e.split("=")[0], Integer.valueOf(e.split("=")[1])));
        assertEquals(Map.of("a", 1), split);
    }

    @Test
    void twoLevelMapsSkipBadEntries() {
        Map<Integer, Map<Integer, Integer>> m = StringUtil.splitInt2MapBySemicolon("1,2,3;1,4,5;4,5;6,7,8");
        // "4,5" has too few fields and is skipped, while both entries for outer key 1 end up in
        // one inner map.
        assertEquals(Map.of(1, Map.of(2, 3, 4, 5), 6, Map.of(7, 8)), m);
        assertEquals(m, StringUtil.splitInt2MapBySemicolon(StringUtil.append2BySemicolon(m)));
    }

    @Test
    void joiningAndAppendingPutSeparatorsWhereTheySay() {
        StringBuilder sb = new StringBuilder();
        StringUtil.joining(sb, ",", "[", "]", 1, 2);
        StringUtil.joining(sb, ",", "[", "]");
        // With no values, joining still writes the prefix and suffix.
        assertEquals("[1,2][]", sb.toString());
        // append leaves a separator after the last element.
        assertEquals("1,2,", StringUtil.append(Arrays.asList(1, 2), ","));
        List<String> c = new ArrayList<>();
        assertSame(c, StringUtil.splitToStrBySemicolon("a;b", c));
        assertEquals(Arrays.asList("a", "b"), c);
        assertSame(c, StringUtil.splitToStrBySemicolon("", c));
        assertFalse(StringUtil.notBlankAndEquals(" a", "a"));
        // The second argument is the length kept from the start, so "abc" with 2 gives "ab".
        assertEquals("ab", StringUtil.subString("abc", 2));
    }

    @Test
    void classAndBeanNames() {
        assertEquals("stringUtil", StringUtil.buildSpringBeanName(StringUtil.class));
        // Package and the "$$" suffix are dropped, and the nested-class "$" becomes ".".
        assertEquals("Outer.Inner", StringUtil.getShortName("a.b.Outer$Inner$$Enhancer"));
        // As in JavaBeans naming, a name whose first two letters are upper case is left unchanged.
        assertEquals("URLHolder", StringUtil.decapitalize("URLHolder"));
        assertEquals("StringUtil$Entry", StringUtil.simpleClassName(new StringUtil.Entry<>(1, 2)));
        assertEquals("null_object", StringUtil.simpleClassName((Object) null));
    }
}
