package scroll;

/**
 * Eases an auto-scroll: interpolate ramps from 0 at startTime to 0.5 (full speed) over duration,
 * and from stopValue at endTime to 1 (stopped) over duration. Times are animation-clock millis.
 */
public class FlingAnimator {
    public long startTime;
    /** The stop time; 0 or -1 means no stop has been requested. */
    public long endTime;
    /** The time of the last scroll step; 0 means not started. */
    public long lastTime;
    public float stopValue;
    public long duration;
    /** Pixels per millisecond at full speed. */
    public float scale;

    public float interpolate(long time) {
        if (endTime <= 0 || time < endTime) {
            return 0.5f * Math.min(1f, (time - startTime) / (float) duration);
        }
        return stopValue + (1f - stopValue) * Math.min(1f, (time - endTime) / (float) duration);
    }
}
