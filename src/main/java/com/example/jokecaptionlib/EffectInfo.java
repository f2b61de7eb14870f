/*
 * Holds the data for one caption motion: keyframe lists for each axis, a motion type, an anchor
 * point and a fixed flag. Each is read and written through plain accessors that do no checks or
 * copying, so a list passed to a setter is kept by reference. Any later change to that list shows
 * through its getter.
 */
package com.example.jokecaptionlib;

import java.util.ArrayList;

/**
 * One motion of a caption. The keyframe lists hold MapKeyAndValue entries and may be null; type is
 * one of Constants.MOTION_TYPE_BASIC and MOTION_TYPE_SLIDE. A fixed effect is a pose held from its
 * first keyframes rather than an animation.
 */
class EffectInfo {

    /**
     * These lists are raw ArrayLists, so the type does not enforce their element type, and whoever
     * reads them has to cast each element to MapKeyAndValue.
     */
    private ArrayList offsetXKeyFrames;
    private ArrayList offsetYKeyFrames;
    private ArrayList rotationKeyFrames;
    private ArrayList scaleKeyFrames;
    private ArrayList backgroundScaleKeyFrames;
    /**
     * The setter does not tie this to the two MOTION_TYPE constants, so any string, including
     * null, is kept exactly as given.
     */
    private String type;
    /**
     * The anchor fields default to 0 and fixed defaults to false until their setters run.
     */
    private float anchorX;
    private float anchorY;
    private boolean fixed;

    final ArrayList getOffsetXKeyFrames() {
        return offsetXKeyFrames;
    }

    final void setOffsetXKeyFrames(ArrayList offsetXKeyFrames) {
        this.offsetXKeyFrames = offsetXKeyFrames;
    }

    final ArrayList getOffsetYKeyFrames() {
        return offsetYKeyFrames;
    }

    final void setOffsetYKeyFrames(ArrayList offsetYKeyFrames) {
        this.offsetYKeyFrames = offsetYKeyFrames;
    }

    final ArrayList getRotationKeyFrames() {
        return rotationKeyFrames;
    }

    final void setRotationKeyFrames(ArrayList rotationKeyFrames) {
        this.rotationKeyFrames = rotationKeyFrames;
    }

    final ArrayList getScaleKeyFrames() {
        return scaleKeyFrames;
    }

    final void setScaleKeyFrames(ArrayList scaleKeyFrames) {
        this.scaleKeyFrames = scaleKeyFrames;
    }

    final ArrayList getBackgroundScaleKeyFrames() {
        return backgroundScaleKeyFrames;
    }

    final void setBackgroundScaleKeyFrames(ArrayList backgroundScaleKeyFrames) {
        this.backgroundScaleKeyFrames = backgroundScaleKeyFrames;
    }

    final String getType() {
        return type;
    }

    final void setType(String type) {
        this.type = type;
    }

    final float getAnchorX() {
        return anchorX;
    }

    final void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    final float getAnchorY() {
        return anchorY;
    }

    final void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    final boolean isFixed() {
        return fixed;
    }

    final void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
