package com.pelverix.widget.wave;

/** One wave of a WaveView: its length and height (px), how far it moves per frame (px), its start offset (px) and colour. */
public class WaveSpec {

    final int length;

    final int height;

    final int speed;

    final int offset;

    final int color;

    public WaveSpec(int length, int height, int speed, int offset, int color) {
        this.length = Math.max(1, length);
        this.height = height;
        this.speed = speed;
        this.offset = offset;
        this.color = color;
    }
}
