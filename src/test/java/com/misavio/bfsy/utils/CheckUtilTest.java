/*
 * Checks that CheckUtil.checkNum accepts the typed text only when it gives the four shown digits
 * in order: one wrong digit or a missing fourth digit is refused.
 */
package com.misavio.bfsy.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckUtilTest {

    @Test
    public void captchaMatchesItsFourDigitsOnly() {
        int[] shown = {0, 4, 7, 1};
        assertTrue(CheckUtil.checkNum("0471", shown));
        assertFalse(CheckUtil.checkNum("0472", shown));
        assertFalse(CheckUtil.checkNum("047", shown));
    }
}
