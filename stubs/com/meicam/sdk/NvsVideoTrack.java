// Stand-in for the com.meicam.sdk video SDK, which no registry serves: it renders nothing and holds
// only what the library and its example call. The app brings the real SDK.
package com.meicam.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Times are in microseconds. */
public class NvsVideoTrack {
    /** The stand-in reads no media, so a clip appended without trims gets this length. */
    static final long DEFAULT_CLIP_DURATION = 4000000;

    private final List<NvsVideoClip> clips = new ArrayList<>();

    NvsVideoTrack() {
    }

    /** Null when no file exists at filePath, as for a file the SDK cannot open. */
    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        NvsVideoClip clip = new NvsVideoClip(filePath, trimOut - trimIn);
        clips.add(clip);
        return clip;
    }

    public NvsVideoClip appendClip(String filePath) {
        return appendClip(filePath, 0, DEFAULT_CLIP_DURATION);
    }

    public int getClipCount() {
        return clips.size();
    }

    public NvsVideoClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    long getDuration() {
        long duration = 0;
        for (NvsVideoClip clip : clips) {
            duration += clip.getDuration();
        }
        return duration;
    }
}
