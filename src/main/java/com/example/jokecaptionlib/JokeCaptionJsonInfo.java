package com.example.jokecaptionlib;

/**
 * One parsed caption line: its start time in milliseconds and its text, both as read, and the
 * direction ("0", "1" or "-1") drawn for it.
 */
class JokeCaptionJsonInfo {

    /**
     * Kept as text, not a number. All three fields are null until set.
     */
    private String time;
    private String text;
    private String direction;

    final String getTime() {
        return time;
    }

    final void setTime(String time) {
        this.time = time;
    }

    final String getText() {
        return text;
    }

    final void setText(String text) {
        this.text = text;
    }

    final String getDirection() {
        return direction;
    }

    final void setDirection(String direction) {
        this.direction = direction;
    }
}
