// Stand-in for the com.meicam.sdk video SDK, which no registry serves: it renders nothing and holds
// only what the library and its example call. The app brings the real SDK.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class NvsTimelineCaption {
    private final String text;
    private float fontSize;
    private String fontFamily;

    NvsTimelineCaption(String text) {
        this.text = text;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * The corners of the caption's box, centred on the origin: left-top, left-bottom, right-bottom,
     * right-top. Measured plainly: one font size of width a character, one font size high.
     */
    public List<PointF> getBoundingRectangleVertices() {
        float halfWidth = (text == null ? 0 : text.length()) * fontSize / 2;
        float halfHeight = fontSize / 2;
        List<PointF> vertices = new ArrayList<>();
        vertices.add(new PointF(-halfWidth, halfHeight));
        vertices.add(new PointF(-halfWidth, -halfHeight));
        vertices.add(new PointF(halfWidth, -halfHeight));
        vertices.add(new PointF(halfWidth, halfHeight));
        return vertices;
    }
}
