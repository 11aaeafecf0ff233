/*
 * Checks that GenerateSpyList draws distinct numbers starting at one, and that a spy count of zero
 * gives an empty list.
 */
package com.duowan.huanjuwan.huanjuwangame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class UtilsTest {

    @Test
    public void generateSpyListDrawsDistinctPlayerNumbersFromOne() {
        // The TreeSet sorts away the shuffle, so only the set of drawn numbers is compared.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), List.copyOf(new TreeSet<>(Utils.GenerateSpyList(5, 5))));
        assertTrue(Utils.GenerateSpyList(5, 0).isEmpty());
    }
}
