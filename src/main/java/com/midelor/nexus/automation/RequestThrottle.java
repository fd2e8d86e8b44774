package com.midelor.nexus.automation;

/**
 * Caps how often a request is admitted, in game ticks.
 */
public final class RequestThrottle {

    private final int gapTicks;
    /**
     * Kept separate so the very first request is admitted whatever gameTime it carries, including
     * 0.
     */
    private boolean hasAdmitted;
    private long lastAdmittedAt;

    /**
     * @param gapTicks minimum ticks between admitted requests; {@code 0} admits every request
     */
    public RequestThrottle(int gapTicks) {
        if (gapTicks < 0) {
            throw new IllegalArgumentException("gapTicks must not be negative: " + gapTicks);
        }
        this.gapTicks = gapTicks;
    }

    /**
     * Returns {@code true} if a request at {@code gameTime} may run, recording it as having done
     * so; {@code false} if one ran too recently.
     *
     * <p>{@code gameTime} is supplied by the caller and is expected to be monotonic.
     */
    public boolean tryAdmit(long gameTime) {
        // Subtracting instead of adding the gap to lastAdmittedAt avoids overflow near
        // Long.MAX_VALUE. With gapTicks 20 and a last admit at 100, tick 119 is refused and tick
        // 120 is admitted.
        if (hasAdmitted && gameTime - lastAdmittedAt < gapTicks) {
            return false;
        }
        // Only admitted requests move the window; refused calls leave it where it was.
        hasAdmitted = true;
        lastAdmittedAt = gameTime;
        return true;
    }
}
