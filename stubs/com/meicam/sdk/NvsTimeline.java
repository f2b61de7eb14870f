// Stand-in for the com.meicam.sdk video SDK, which no registry serves: it renders nothing and holds
// only what the library and its example call. The app brings the real SDK.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/** Times are in microseconds. */
public class NvsTimeline {
    private final NvsVideoResolution videoRes;
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();

    NvsTimeline(NvsVideoResolution videoRes) {
        this.videoRes = videoRes;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    /** The length of the longest video track. */
    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    /**
     * Ignores all but text and keeps nothing; the SDK adds the caption.
     */
    public NvsTimelineCaption addCaption(String text, long inPoint, long duration, String captionStylePackageId) {
        return new NvsTimelineCaption(text);
    }
}
