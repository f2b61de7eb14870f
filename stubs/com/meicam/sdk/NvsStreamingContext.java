// Stand-in for the com.meicam.sdk video SDK, which no registry serves: it renders nothing and holds
// only what the library and its example call. The app brings the real SDK.
package com.meicam.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NvsStreamingContext {
    private static NvsStreamingContext instance;

    private final List<NvsTimeline> timelines = new ArrayList<>();

    private NvsStreamingContext() {
    }

    /** Creates the one context, as an app does at start. */
    public static NvsStreamingContext init(Context context) {
        instance = new NvsStreamingContext();
        return instance;
    }

    /** The context made by init, or null before it. */
    public static NvsStreamingContext getInstance() {
        return instance;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        NvsTimeline timeline = new NvsTimeline(videoRes);
        timelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        return timelines.remove(timeline);
    }
}
