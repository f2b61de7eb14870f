// Stand-in for the com.meicam.sdk video SDK, which no registry serves: it renders nothing and holds
// only what the library and its example call. The app brings the real SDK.
package com.meicam.sdk;

public class NvsVideoClip {
    private final String filePath;
    private final long duration;

    NvsVideoClip(String filePath, long duration) {
        this.filePath = filePath;
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    long getDuration() {
        return duration;
    }
}
