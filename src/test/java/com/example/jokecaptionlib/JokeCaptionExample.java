package com.example.jokecaptionlib;

import android.content.Context;

import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The caller's part, as an app does it: start the SDK, make a timeline with one 10 s clip, and
 * build the description of the JSON file named by -Djokes (example/jokes.json by default).
 * Run: mvn -q test -Dtest=JokeCaptionExample -Djokes=example/jokes.json
 */
@RunWith(RobolectricTestRunner.class)
public class JokeCaptionExample {

    static final String BACKGROUND = "example/background.png";

    /** A 720x1280 timeline with one track holding a 10 s clip of the example's picture. */
    static NvsTimeline createTimeline(Context context) {
        NvsStreamingContext streamingContext = NvsStreamingContext.init(context);
        NvsVideoResolution videoRes = new NvsVideoResolution();
        videoRes.imageWidth = 720;
        videoRes.imageHeight = 1280;
        videoRes.imagePAR = new NvsRational(1, 1);
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        NvsTimeline timeline = streamingContext.createTimeline(videoRes, new NvsRational(25, 1), audioRes);
        // Trimming 0 to 10000000 µs gives 10 s. The tests' caption durations count down from this
        // 10000 ms.
        timeline.appendVideoTrack().appendClip(BACKGROUND, 0, 10000000);
        return timeline;
    }

    @Test
    public void printDescription() {
        // Sends android.util.Log output, such as a parse error, to the console.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        NvsTimeline timeline = createTimeline(context);
        String jsonPath = System.getProperty("jokes", "example/jokes.json");

        NvBuildJokeDesc jokeDesc = new NvBuildJokeDesc(context, jsonPath, new NvsLiveWindow(), timeline);
        System.out.println("caption lines: " + jokeDesc.getCaptionLineNumber());
        System.out.println(jokeDesc.buildJokeFxDesc());
    }
}
