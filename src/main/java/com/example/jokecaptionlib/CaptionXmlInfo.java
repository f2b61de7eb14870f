package com.example.jokecaptionlib;

import java.util.ArrayList;

/**
 * Plain mutable holder for one caption's settings; every field starts at Java's default (null, 0
 * or 0f) until its setter runs, and nothing here checks values.
 */
class CaptionXmlInfo {

    private String title;
    private String text;
    private String fontFamily;
    private float textSize;
    /**
     * Raw ArrayList, so element types are unchecked; the getter hands back this same list, not a
     * copy.
     */
    private ArrayList lines;
    private float lineSpacing;
    /**
     * Stored as a plain int with no conversion applied.
     */
    private int color;

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String mFontFamily) {
        this.fontFamily = mFontFamily;
    }

    final ArrayList getLines() {
        return lines;
    }

    final void setLines(ArrayList lines) {
        this.lines = lines;
    }

    final String getText() {
        return text;
    }

    final void setText(String text) {
        this.text = text;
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

    final float getLineSpacing() {
        return lineSpacing;
    }

    final void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    final int getColor() {
        return color;
    }

    final void setColor(int color) {
        this.color = color;
    }
}
