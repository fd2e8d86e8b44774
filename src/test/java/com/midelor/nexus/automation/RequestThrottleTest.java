/*
 * Checks that RequestThrottle built with 20 admits tick 100, refuses tick 119 (19 later) and
 * admits tick 120 (20 later). A negative value is rejected at construction.
 */
package com.midelor.nexus.automation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RequestThrottleTest {

    @Test
    void admitsOnlyOnceTheGapHasPassed() {
        RequestThrottle throttle = new RequestThrottle(20);

        assertTrue(throttle.tryAdmit(100));
        assertFalse(throttle.tryAdmit(119));
        assertTrue(throttle.tryAdmit(120));
        assertThrows(IllegalArgumentException.class, () -> new RequestThrottle(-1));
    }
}
