package com.melbebex.www.jcprintersdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonDrawTest {
    @Test
    public void marginErrorChecksMarginsAgainstThePrintArea() {
        // engine 40 high, 20 wide: left and right 12 + 12 fit the height once rotated, not the width
        assertFalse(CommonDraw.marginError(90, 12, 4, 12, 4, 40, 20));
        // The same margins unrotated: 12 + 12 against a width of 20 fail.
        assertTrue(CommonDraw.marginError(0, 12, 4, 12, 4, 40, 20));
        // a sum equal to the size leaves nothing to print
        assertTrue(CommonDraw.marginError(180, 10, 0, 10, 0, 40, 20));
        // A negative margin is an error even when every sum fits.
        assertTrue(CommonDraw.marginError(0, 0, -1, 0, 0, 40, 20));
        // other rotations skip the sum checks
        assertFalse(CommonDraw.marginError(45, 30, 30, 30, 30, 40, 20));
    }
}
