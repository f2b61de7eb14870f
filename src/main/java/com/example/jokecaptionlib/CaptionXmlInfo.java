/*
 * Holds seven mutable values, each read and written through its own getter and setter. No
 * validation is done, so unset fields keep Java's defaults of null or zero.
 */
package com.example.jokecaptionlib;

import java.util.ArrayList;

class CaptionXmlInfo {

    private String title;
    private String direction;
    private String fontFamily;
    private float textSize;
    /**
     * Raw list with no element type enforced; the getter returns this same object, not a copy, so
     * edits made through it change this holder's state.
     */
    private ArrayList effects;
    private float width;
    private int startTime;

    /**
     * Only the font family accessors are public; the rest are final and package-private.
     */
    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    final ArrayList getEffects() {
        return effects;
    }

    final void setEffects(ArrayList effects) {
        this.effects = effects;
    }

    final String getDirection() {
        return direction;
    }

    final void setDirection(String direction) {
        this.direction = direction;
    }

    final String getTitle() {
        return title;
    }

    final void setTitle(String title) {
        this.title = title;
    }

    final float getTextSize() {
        return textSize;
    }

    final void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    final float getWidth() {
        return width;
    }

    final void setWidth(float width) {
        this.width = width;
    }

    final int getStartTime() {
        return startTime;
    }

    final void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
