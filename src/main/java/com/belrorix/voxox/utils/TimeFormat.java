/*
 * Formats durations as clock strings and converts between playback positions and percentages.
 */
package com.belrorix.voxox.utils;

public final class TimeFormat {

    public static String formatMillis(long millis) {
        // 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, so the result is "1:2:05". Minutes
        // are never zero-padded, and the hour part is left out when it is zero.
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        String format = (hours > 0 ? (hours + ":") : "");
        String secs = (seconds < 10 ? "0" + seconds : "" + seconds);

        return format + minutes + ":" + secs;
    }

    /**
     * Same layout for whole seconds, so 65 gives "1:05".
     */
    public static String formatSeconds(long secondsTotal) {
        int hours = (int) (secondsTotal / (60 * 60));
        int minutes = (int) ((secondsTotal % (60 * 60)) / (60));
        int seconds = (int) ((secondsTotal % (60 * 60)) % 60);

        String format = (hours > 0 ? (hours + ":") : "");
        String secs = (seconds < 10 ? "0" + seconds : "" + seconds);

        return format + minutes + ":" + secs;
    }

    public static int getPercent(long currentMillis, long totalMillis) {
        Double percent = Double.valueOf(0);
        // Both values are cut to whole seconds first, so 30,500 of 120,900 ms gives 30/120*100 =
        // 25. A total under 1000 ms gives Infinity or NaN, which intValue() turns into
        // Integer.MAX_VALUE or 0 when the position is not negative.
        percent = (Double.valueOf((int) (currentMillis / 1000)) / Double.valueOf((int) (totalMillis / 1000))
                * (Double.valueOf(100)));
        return percent.intValue();
    }

    public static int scaleByPercent(int percent, int logWidth) {
        // logWidth is cut to whole thousands before scaling, and the product is floored to a
        // multiple of 1000. For 25% of 5500: 5 * 0.25 = 1.25, floored to 1, which gives 1000.
        return ((int) ((logWidth / 1000) * (percent / 100.0))) * 1000;
    }
}
