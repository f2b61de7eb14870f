package com.example.jokecaptionlib;

/**
 * One keyframe: a time in milliseconds, relative to the start of the caption that owns it, and the
 * value at that time.
 */
class MapKeyAndValue {

    /**
     * An int of milliseconds reaches only about 24.8 days.
     */
    private int time;
    private float value;

    final int getTime() {
        return time;
    }

    final void setTime(int time) {
        this.time = time;
    }

    final float getValue() {
        return value;
    }

    final void setValue(float value) {
        this.value = value;
    }
}
