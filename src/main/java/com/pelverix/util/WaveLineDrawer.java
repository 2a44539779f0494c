package com.pelverix.util;

import android.graphics.Path;

/** Wavy underlines. */
public class WaveLineDrawer {

    /**
     * Resets the path to a wave from (x1, y1) to (x2, y2): half waves of the given length,
     * alternately above and below the line by the amplitude, starting at the phase offset.
     */
    public static void buildWavePath(Path path, float x1, float y1, float x2, float y2,
                                     float halfWaveLength, float amplitude, float offset) {
        path.reset();
        path.moveTo(x1, y1);
        if (halfWaveLength <= 0 || x2 <= x1) {
            path.lineTo(x2, y2);
            return;
        }
        float slope = (y2 - y1) / (x2 - x1);
        boolean up = true;
        for (float x = x1 + offset; x < x2; x += halfWaveLength) {
            float end = Math.min(x + halfWaveLength, x2);
            float mid = (x + end) / 2;
            float base = y1 + slope * (mid - x1);
            path.quadTo(mid, up ? base - amplitude : base + amplitude, end, y1 + slope * (end - x1));
            up = !up;
        }
    }
}
