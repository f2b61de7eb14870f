/*
 * Turns a list of timed text lines into one XML description string that stacks the lines as
 * animated captions. A constructor reads the lines from a JSON file or a list, picks a random turn
 * direction, size weight and effect template for each line, copies the clip paths, resolution and
 * duration of the given timeline, and builds one CaptionXmlInfo per line. The setters then change
 * colors, fonts and sizes in parallel per-line lists. buildJokeFxDesc rebuilds the caption infos,
 * measures each line's rendered width on a temporary timeline, derives keyframed motions from
 * widths, sizes and start times, and fills the caption template once per line. All per-line lists
 * share one index, so the line count must stay fixed after construction.
 */
package com.example.jokecaptionlib;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NvBuildJokeDesc {
    /**
     * Log tag for every error message here.
     */
    private String tag = "JokeCaptionLib";

    /**
     * Timeline duration read at load; buildDescXml divides it by 1000 before subtracting a
     * caption's start time to get clip durations.
     */
    private long duration;

    /**
     * Fetched anew in each buildJokeFxDesc call and used only to create and remove the measuring
     * timeline.
     */
    private NvsStreamingContext streamingContext = null;
    /**
     * One entry per line, rebuilt from texts by every buildJokeFxDesc call; its index is the line
     * index that every setter and per-line list uses.
     */
    private ArrayList<CaptionXmlInfo> captionInfos = new ArrayList<>();
    /**
     * Time, text and direction per line, in the same order as captionInfos, so index n of both
     * lists refers to the same line.
     */
    private ArrayList<JokeCaptionJsonInfo> jsonInfos = new ArrayList<>();
    /**
     * File paths of the clips on video track 0 of the timeline given at load, replayed onto the
     * measuring timeline.
     */
    private ArrayList clipPaths = new ArrayList();
    /**
     * Holds the three effect template strings added by initLines; templateIndexes picks from it.
     */
    private ArrayList effectTemplates = new ArrayList();
    /**
     * Captions placed on the measuring timeline, read by updateCaptionWidths in the order they
     * were added.
     */
    private ArrayList timelineCaptions = new ArrayList();

    /**
     * Per-line color strings of four comma-separated components in 0..1, defaulting to "1,1,1,1";
     * the color setters overwrite entries and buildDescXml writes them into each caption.
     */
    private ArrayList fontColors = new ArrayList();
    /**
     * Per-line turn direction filled by initLines: 0 for a line that pushes the lines above it up,
     * -1 or 1 for a line that turns.
     */
    private ArrayList directions = new ArrayList();
    /**
     * Static, so the resolution loaded by the latest instance applies to every instance; 720 by
     * 1280 until a timeline has been loaded.
     */
    private static int videoWidth = 720;
    private static int videoHeight = 1280;
    /**
     * Base offset used in the turn offsets of addLineEffect, as each caption's posX and as the
     * anchorX of slide effects.
     */
    private int baseX = -270;
    /**
     * Caption that addTransitionEffects is currently building motions for; addLineEffect reads it,
     * so it is set before any addLineEffect call.
     */
    private int currentIndex = 0;
    /**
     * Per-line random index into effectTemplates, from 0 to 2.
     */
    private ArrayList templateIndexes = new ArrayList();
    /**
     * Per-line random weight from 260 to 619; parseJsonInfos divides it by the text length to get
     * the font size.
     */
    private ArrayList weights = new ArrayList();

    /**
     * Per-line font family, empty by default; buildDescXml and the width measurement read this
     * list, not the family stored in captionInfos.
     */
    private ArrayList fontFamilies = new ArrayList();
    /**
     * Measuring timeline created in buildJokeFxDesc; it is not the timeline passed to a
     * constructor.
     */
    private NvsTimeline timeline;

    /**
     * Parsed lines as a list of maps, each map holding one or more start-time-to-text entries;
     * replaced by updateTextList.
     */
    private List texts = null;
    /**
     * Size picked by the latest setFontSizeSingleLine call, reapplied to selectedLine after each
     * rebuild.
     */
    private float fontSize = 50;

    private NvsVideoTrack videoTrack;
    /**
     * Line whose size was set last, or -1 when none was set; only this one line keeps its custom
     * size across rebuilds.
     */
    private int selectedLine = -1;
    /**
     * Line count of the texts given at load, used by updateTextList to reject lists of another
     * length.
     */
    private int textCount = 0;
    /**
     * initLines must run before loadFromFile because parseJsonInfos reads directions and weights,
     * which initLines fills. The file is parsed twice: once here for initLines and once inside
     * loadFromFile.
     */
    public NvBuildJokeDesc(Context context, String jsonFilePath, NvsLiveWindow liveWindow, NvsTimeline timeline) {
        texts = Constants.parseJsonFile(jsonFilePath);

        initLines(texts);
        loadFromFile(jsonFilePath, liveWindow, timeline);
    }

    /**
     * Same order as the file constructor: the per-line lists are built by initLines before
     * loadFromList parses the lines into caption infos.
     */
    public NvBuildJokeDesc(Context context, final ArrayList list, NvsLiveWindow liveWindow, NvsTimeline timeline) {
        texts = Constants.parseTextList(list);
        initLines(texts);
        loadFromList(list, liveWindow, timeline);
    }

    /**
     * Each call starts over from texts, so only colors, fonts, the last single-line size and the
     * random choices of initLines carry over between calls.
     */
    public String buildJokeFxDesc() {
        jsonInfos.clear();
        captionInfos.clear();
        timelineCaptions.clear();

        // Recreates captionInfos with sizes computed from weights, which drops earlier
        // setFontSizeSingleLine changes except for selectedLine.
        parseJsonInfos(this.texts);

        // Reapplies the size of the last selected line, since parseJsonInfos has just replaced it.
        if(selectedLine != -1){
            captionInfos.get(selectedLine).setTextSize(fontSize);
        }

        timelineCaptions.clear();

        // Lay the captions out on a temporary timeline to measure their rendered widths
        streamingContext = NvsStreamingContext.getInstance();
        // Without a streaming context no widths are measured, yet effects and the XML are still
        // built from whatever widths the caption infos hold.
        if (streamingContext == null) {
            Log.e(tag, "mStreamingContext is null!");
        }else {
            // The measuring timeline uses the resolution copied from the loaded timeline, or 720
            // by 1280 if none was loaded, with square pixels.
            NvsVideoResolution videoRes = new NvsVideoResolution();
            videoRes.imageWidth = videoWidth;
            videoRes.imageHeight = videoHeight;
            videoRes.imagePAR = new NvsRational(1, 1);
            // 25 fps and 44.1 kHz stereo are fixed here and do not come from the loaded timeline.
            NvsRational videoFps = new NvsRational(25, 1);
            NvsAudioResolution audioRes = new NvsAudioResolution();
            audioRes.sampleRate = 44100;
            audioRes.channelCount = 2;
            timeline = streamingContext.createTimeline(videoRes, videoFps, audioRes);
            videoTrack = timeline.appendVideoTrack();
            if (videoTrack == null) {
                Log.e(tag, "mCalculateVideoTrack is null!");
            } else {
                NvsVideoClip clip = null;
                // Copies the source clips onto the track; a clip that fails to load is logged and
                // skipped.
                for(int i = 0; i< clipPaths.size(); i++){
                    clip = videoTrack.appendClip((String)(clipPaths.get(i)));
                    if (clip == null) {
                        Log.e(tag, "clip is null!");
                    }
                }
                if (timeline == null) {
                    Log.e(tag, "mCalculateTimeline is null!");
                } else {
                    if(captionInfos != null) {
                        for (int i = 0; i < captionInfos.size(); i++) {
                            // Caption i begins at 1000 * i and lasts 10000 in timeline time; only
                            // its bounding box is used afterwards.
                            NvsTimelineCaption titleCaption = timeline.addCaption(captionInfos.get(i).getTitle(), 1000 * i, 10000, null);
                            if (titleCaption != null) {
                                // Size and font family are set before measuring so the width
                                // reflects the line's final look.
                                titleCaption.setFontSize(captionInfos.get(i).getTextSize());
                                titleCaption.setFontFamily(((String) fontFamilies.get(i)));
                                timelineCaptions.add(titleCaption);
                            }
                        }
                    }
                    // Widths must be measured before addTransitionEffects, because the line
                    // offsets there read getWidth.
                    updateCaptionWidths();
                    // Clips and the timeline are removed right after measuring; the measuring
                    // captions stay in timelineCaptions until the next build clears it.
                    videoTrack.removeAllClips();
                    streamingContext.removeTimeline(timeline);
                }
            }
        }

        // Runs after measuring because addTransitionEffects and addLineEffect compute offsets from
        // widths; pass i only attaches effects to caption i.
        for (int i = 0; i < captionInfos.size(); i++) {
            addTransitionEffects(i);
        }

        return buildDescXml();
    }

    /**
     * Counts the lines parsed so far, which after construction equals the number of lines loaded.
     */
    public int getCaptionLineNumber(){
        if(captionInfos == null){
            return 0;
        }
        return captionInfos.size();
    }

    /**
     * An endLine of -1, or any value past the last line, extends the range to the last line;
     * colors are 0..255 components such as "255,0,0,255", stored as "1.0,0.0,0.0,1.0".
     */
    public void setFontColorRangeLine(int startLine, int endLine, String colors) {
        if(startLine < 0 || startLine > (captionInfos.size()-1)){
            Log.e(tag, "error:startLine number is invaild!");
            return;
        }

        if(endLine < -1){
            Log.e(tag, "error:endLine number is invaild!");
            return;
        }

        if(endLine != -1 && startLine > endLine){
            Log.e(tag, "The number of ending line can't be smaller than the number of start rows");
            return;
        }

        // With 5 lines, an endLine of 9 or of -1 both become 4.
        if(endLine >= (captionInfos.size()-1) || endLine == -1){
            endLine = (captionInfos.size()-1);
        }

        // An empty color list means initLines found no lines.
        if(fontColors == null || fontColors.size() == 0 ){
            Log.e(tag, "Color list is null");
            return;
        }

        // Each component is divided by 255, so "255,51,0,255" becomes "1.0,0.2,0.0,1.0"; a
        // non-integer part throws NumberFormatException, and the number of parts is not checked.
        String[] setColors = colors.split(",");
        String newColors = "";
        for(int j=0; j< setColors.length; j++){
            float color = Integer.valueOf(setColors[j])/((float)255);
            if(j != setColors.length -1){
                newColors = newColors + color + ",";
            }else {
                newColors = newColors + color;
            }
        }

        // Takes effect on the next buildJokeFxDesc, which reads fontColors when filling the
        // template.
        for(int i = startLine; i<= endLine; i++){
            fontColors.set(i, newColors);
        }
    }

    /**
     * Same conversion as setFontColorRangeLine, for one line: "0,0,0,255" becomes
     * "0.0,0.0,0.0,1.0".
     */
    public void setFontColorSingleLine(int lineNumber, String colors) {
        if(lineNumber < 0 || lineNumber > (captionInfos.size()-1)){
            Log.e(tag, "error:line number is invaild!");
            return;
        }

        if(fontColors == null || fontColors.size() == 0 ){
            Log.e(tag, "Color list is null");
            return;
        }

        String[] setColors = colors.split(",");
        String newColors = "";
        for(int j=0; j< setColors.length; j++){
            float color = Integer.valueOf(setColors[j])/((float)255);
            if(j != setColors.length -1){
                newColors = newColors + color + ",";
            }else {
                newColors = newColors + color;
            }
        }

        fontColors.set(lineNumber, newColors);
    }

    /**
     * Changes the size in captionInfos now and remembers it in fontSize and selectedLine; a later
     * call for another line replaces the remembered one, so the earlier line falls back to its
     * weight-based size on the next build.
     */
    public void setFontSizeSingleLine(int lineNumber, float fontSize) {
        if(captionInfos == null || captionInfos.size() == 0 ){
            Log.e(tag, "You should init before");
            return;
        }

        if(lineNumber < 0 || lineNumber > (captionInfos.size()-1)){
            Log.e(tag, "error:line number is invaild!");
            return;
        }

        captionInfos.get(lineNumber).setTextSize(fontSize);
        this.fontSize = fontSize;
        selectedLine = lineNumber;
    }

    /**
     * "none" clears the family; fontName must not be null, since equals is called on it.
     * fontFamilies is the copy that survives a rebuild and feeds both the measured width and the
     * XML.
     */
    public void setFont(String fontName){
        String fontString = fontName;
        if(fontName.equals("none")){
            fontString = "";
        }

        // Applies the same family to every line; the loop bound is captionInfos, so fontFamilies
        // must hold at least that many entries.
        for(int i= 0; i< captionInfos.size(); i++){
            fontFamilies.set(i, fontString);
            captionInfos.get(i).setFontFamily(fontString);
        }
    }
    /**
     * A list whose line count differs from the count loaded at construction is ignored, because
     * directions, weights, colors and template indexes were sized from that first count.
     */
    public void updateTextList(ArrayList textList){
        // The new list is parsed right away but only used on the next buildJokeFxDesc.
        List parsedTexts = Constants.parseTextList(textList);
        if(countLines(parsedTexts) != textCount){
            return;
        }
        texts = parsedTexts;
    }

    /**
     * Runs once per instance, from a constructor; a second call would append another set of
     * templates and per-line values.
     */
    private void initLines(List texts){
        // With no lines nothing is set up, not even effectTemplates.
        if(texts == null || texts.size() == 0 ){
            return;
        }
        // Lists are sized by line count, not map count, since one map can hold several lines.
        int initSize = countLines(texts);
        directions = new ArrayList();
        for(int i=0; i<initSize; i++){
            directions.add(0);
        }
        Random random = new Random();
        int tempPosition = 0;
        int direction = 1;
        // Every 2 to 5 lines one line gets a turn, alternating between -1 and 1
        while (tempPosition < initSize-1) {
            // Steps 2 to 5 lines at a time. With 10 lines, steps of 3 and 4 set directions[2] to
            // -1 and directions[6] to 1, then a step to 10 passes the last index 9 and ends the
            // loop. The first line never turns, since the smallest index set is 1, and neither
            // does the last, since tempPosition - 1 is at most initSize - 2.
            tempPosition += random.nextInt(4)+2;
            if(tempPosition <= (initSize-1)) {
                if (direction % 2 == 0) {
                    directions.set(tempPosition - 1, 1);
                } else {
                    directions.set(tempPosition - 1, -1);
                }
            }
            // direction advances even when no line was set, which only happens on the pass that
            // ends the loop.
            direction++;
        }

        // Three templates, so templateIndexes values range from 0 to 2.
        effectTemplates.add(Constants.EFFECT_TEMPLATE_1);
        effectTemplates.add(Constants.EFFECT_TEMPLATE_2);
        effectTemplates.add(Constants.EFFECT_TEMPLATE_3);

        for(int i=0; i<initSize; i++){
            // Opaque white default, in the same 0..1 form the color setters produce.
            fontColors.add("1,1,1,1");
            fontFamilies.add("");
            templateIndexes.add(random.nextInt(effectTemplates.size()));
            // nextInt(360) + 260 gives a weight between 260 and 619.
            weights.add(random.nextInt(360)+260);
        }
    }

    /** One line per map entry: a map may hold several lines. */
    private static int countLines(List texts) {
        int count = 0;
        for (Object text : texts) {
            // Casting to Map throws ClassCastException for any element that is not a map.
            count += ((Map) text).size();
        }
        return count;
    }

    /**
     * Copies what the build needs from the timeline, then parses the file into caption infos, so
     * line counts and setters work before the first build.
     */
    private void loadFromFile(String jsonFilePath, NvsLiveWindow liveWindow, NvsTimeline timeline) {
        // With no timeline nothing is copied and no lines are parsed, so captionInfos stays empty
        // and the line-based setters reject every line number.
        if (timeline == null) {
            Log.e(tag, "timeline is null");
            return;
        }

        // Overwrites the static resolution shared by all instances.
        videoWidth = timeline.getVideoRes().imageWidth;
        videoHeight = timeline.getVideoRes().imageHeight;

        duration = timeline.getDuration();

        // Only track 0 is read; its clip paths are what the measuring timeline replays.
        NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            clipPaths.add(videoTrack.getClipByIndex(i).getFilePath());
        }


        File file = new File(jsonFilePath);
        // A missing file leaves textCount at 0, so updateTextList later accepts only lists with no
        // lines.
        if (file.exists()) {
            List jsonTexts = Constants.parseJsonFile(jsonFilePath);
            textCount = countLines(jsonTexts);
            parseJsonInfos(jsonTexts);
        } else {
            Log.e(tag, "file is not exist");
        }
    }

    /**
     * Same steps as loadFromFile, with the lines taken from the list instead of a file.
     */
    private void loadFromList(ArrayList textList, NvsLiveWindow liveWindow, NvsTimeline timeline) {
        if (timeline == null) {
            Log.e(tag, "timeline is null");
            return;
        }

        videoWidth = timeline.getVideoRes().imageWidth;
        videoHeight = timeline.getVideoRes().imageHeight;

        duration = timeline.getDuration();

        NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            clipPaths.add(videoTrack.getClipByIndex(i).getFilePath());
        }

        // An empty or null list leaves textCount at 0 and no caption infos.
        if (textList == null || textList.size() == 0) {
            Log.e(tag, "file is not exist");
            return;
        } else {
            List jsonTexts = Constants.parseTextList(textList);
            textCount = countLines(jsonTexts);
            parseJsonInfos(jsonTexts);
        }
    }

    /**
     * Output is DESC_HEADER, then for each line its filled caption template, its motion blocks,
     * its random template unless a fixed pose was written, and CAPTION_END, and finally
     * DESC_FOOTER.
     */
    private String buildDescXml() {
        String partOfXml = "";
        for (int index = 0; index < captionInfos.size(); index++) {
            String captionMiddleTemplate = Constants.CAPTION_TEMPLATE;
            String captionText = captionInfos.get(index).getTitle();
            // Quotes, ampersands and angle brackets in the line text are HTML-escaped before
            // insertion into the XML.
            captionMiddleTemplate = captionMiddleTemplate.replace("placeholder", TextUtils.htmlEncode(captionText));

            float textSize = captionInfos.get(index).getTextSize();

            // Each replaceAll swaps a default attribute of the template for the line's own value,
            // e.g. height="60" becomes height="37.5" for a size of 37.5.
            captionMiddleTemplate = captionMiddleTemplate.replaceAll("height=\"60\"", "height=\"" + textSize + "\"");
            captionMiddleTemplate = captionMiddleTemplate.replaceAll("fontFamily=\"\"", "fontFamily=\"" + fontFamilies.get(index) + "\"");
            captionMiddleTemplate = captionMiddleTemplate.replaceAll("color=\"1,1,1,1\"", "color=\"" + fontColors.get(index) + "\"");

            long clipStart = captionInfos.get(index).getStartTime();
            captionMiddleTemplate = captionMiddleTemplate.replaceAll("clipStart=\"0\"", "clipStart=\"" + clipStart + "\"");
            captionMiddleTemplate = captionMiddleTemplate.replaceAll("posX=\"0\"", "posX=\"" + baseX + "\"");


            // Example: duration 15000000 and clipStart 2000 give clipDuration 13000, so each
            // caption runs from its start to the timeline's end.
            long clipDuration = duration/1000 - clipStart;
            captionMiddleTemplate = captionMiddleTemplate.replaceAll("clipDuration=\"3600000\"", "clipDuration=\"" + clipDuration + "\"");


            // Random template chosen by initLines for this line, appended after the motion blocks
            // unless a fixed pose is found.
            int templateIndex = (int) templateIndexes.get(index);
            String template = (String) effectTemplates.get(templateIndex);
            boolean isOnlyEffect = false;
            // Each effect becomes its own block appended to this caption; the effects come from
            // addTransitionEffects, addLineEffect and addSlideEffect.
            if(captionInfos.get(index).getEffects()!=null) {
                for(int m =0;m<captionInfos.get(index).getEffects().size();m++){
                    EffectInfo effectInfo = (EffectInfo) captionInfos.get(index).getEffects().get(m);

                    float anchorX = effectInfo.getAnchorX();
                    float anchorY = effectInfo.getAnchorY();
                    String scaleKeyString = Constants.SCALE_KEYS_START;
                    String offsetXKeyString = Constants.TRANS_X_KEYS_START;
                    String offsetYKeyString = Constants.TRANS_Y_KEYS_START;
                    String rotationKeyString = Constants.ROTATION_KEYS_START;
                    String scaleXKeyString = Constants.SLIDE_SCALE_X_KEYS_START;
                    String scaleYKeyString = Constants.SLIDE_SCALE_Y_KEYS_START;

                    // A basic effect needs rotation, offsetX and scale frames; unfixed ones become
                    // key lists, fixed ones a static pose.
                    if(effectInfo.getType().equals(Constants.MOTION_TYPE_BASIC)){
                        if(effectInfo.getRotationKeyFrames() != null && effectInfo.getOffsetXKeyFrames()!= null && effectInfo.getScaleKeyFrames()!= null){
                            if(!effectInfo.isFixed()){
                                for (int i = 0; i < effectInfo.getScaleKeyFrames().size(); i++) {
                                    int keyframeTime = ((MapKeyAndValue)(effectInfo.getScaleKeyFrames().get(i))).getTime();
                                    float keyframeValue = ((MapKeyAndValue)(effectInfo.getScaleKeyFrames().get(i))).getValue();
                                    // Keys are tab-indented XML lines added after the block's
                                    // start constant and closed by KEYS_END in the assembly below.
                                    String keyString = "\t\t\t\t<key time=\"" + keyframeTime + "\" value=\"" + keyframeValue + "\"/>\n";
                                    scaleKeyString = scaleKeyString + keyString;
                                }
                                for (int i = 0; i < effectInfo.getOffsetXKeyFrames().size(); i++) {
                                    int keyframeTime = ((MapKeyAndValue)(effectInfo.getOffsetXKeyFrames().get(i))).getTime();
                                    float keyframeValue = ((MapKeyAndValue)(effectInfo.getOffsetXKeyFrames().get(i))).getValue();
                                    String curveString = "";
                                    // Only the first key of offsetX carries a curve: outCubic for
                                    // x here, inCubic for y below.
                                    if(i == 0){
                                        curveString = " curveMode=\"outCubic\" curvePeriod=\"0.5\" curveAmplitude=\"1\" curveOvershoot=\"1.7\"";
                                    }
                                    String keyString = "\t\t\t\t<key time=\"" + keyframeTime + "\" value=\"" + keyframeValue + "\"" + curveString + "/>\n";
                                    offsetXKeyString = offsetXKeyString + keyString;
                                }

                                for (int i = 0; i < effectInfo.getOffsetYKeyFrames().size(); i++) {
                                    int keyframeTime = ((MapKeyAndValue)(effectInfo.getOffsetYKeyFrames().get(i))).getTime();
                                    float keyframeValue = ((MapKeyAndValue)(effectInfo.getOffsetYKeyFrames().get(i))).getValue();
                                    String curveString = "";
                                    if(i == 0){
                                        curveString = " curveMode=\"inCubic\" curvePeriod=\"0.5\" curveAmplitude=\"1\" curveOvershoot=\"1.7\"";
                                    }
                                    String keyString = "\t\t\t\t<key time=\"" + keyframeTime + "\" value=\"" + keyframeValue + "\"" + curveString+ "/>\n";
                                    offsetYKeyString = offsetYKeyString + keyString;
                                }

                                for (int i = 0; i < effectInfo.getRotationKeyFrames().size(); i++) {
                                    int keyframeTime = ((MapKeyAndValue)(effectInfo.getRotationKeyFrames().get(i))).getTime();
                                    float keyframeValue = ((MapKeyAndValue)(effectInfo.getRotationKeyFrames().get(i))).getValue();
                                    String keyString = "\t\t\t\t<key time=\"" + keyframeTime + "\" value=\"" + keyframeValue + "\"/>\n";
                                    rotationKeyString = rotationKeyString + keyString;
                                }

                                String anchorXString = "<param name=\"anchorX\" value=\"" + anchorX + "\"/>";
                                String anchorYString = "<param name=\"anchorY\" value=\"" + anchorY + "\"/>";
                                // Block order is anchors, rotation keys, offsetX keys, offsetY
                                // keys, then scale keys, each key list closed by KEYS_END.
                                String effectString = Constants.EFFECT_START + anchorXString +anchorYString +rotationKeyString + Constants.KEYS_END
                                        + offsetXKeyString+ Constants.KEYS_END + offsetYKeyString + Constants.KEYS_END + scaleKeyString
                                        + Constants.KEYS_END + Constants.EFFECT_END;
                                captionMiddleTemplate += effectString;
                            }else{
                                // A fixed pose replaces the random template of this caption
                                isOnlyEffect = true;
                                // Only the first keyframe of each list is used, as static
                                // rotationZ, transX and transY values; anchors and scale are not
                                // written.
                                String rotationString = "<param name=\"rotationZ\" value=\"" + ((MapKeyAndValue)(effectInfo.getRotationKeyFrames().get(0))).getValue() + "\"/>";
                                String offsetXString = "<param name=\"transX\" value=\"" + ((MapKeyAndValue)(effectInfo.getOffsetXKeyFrames().get(0))).getValue() + "\"/>";
                                String offsetYString = "<param name=\"transY\" value=\"" + ((MapKeyAndValue)(effectInfo.getOffsetYKeyFrames().get(0))).getValue() + "\"/>";
                                String effectString = Constants.EFFECT_START + rotationString +offsetXString +offsetYString + Constants.EFFECT_END;
                                captionMiddleTemplate += effectString;
                            }

                        }
                    }else if(effectInfo.getType().equals(Constants.MOTION_TYPE_SLIDE)){
                        // Slide effects carry offsetY keys and background scale keys; their
                        // anchorX is always baseX.
                        if (effectInfo.getOffsetYKeyFrames() != null) {
                            String anchorXString = "<param name=\"anchorX\" value=\"" + baseX + "\"/>";
                            // offsetY keys here carry no curve, unlike those of a basic effect.
                            for (int i = 0; i < effectInfo.getOffsetYKeyFrames().size(); i++) {
                                int keyframeTime = ((MapKeyAndValue)(effectInfo.getOffsetYKeyFrames().get(i))).getTime();
                                float keyframeValue = ((MapKeyAndValue)(effectInfo.getOffsetYKeyFrames().get(i))).getValue();
                                String keyString = "\t\t\t\t<key time=\"" + keyframeTime + "\" value=\"" + keyframeValue + "\"/>\n";
                                offsetYKeyString = offsetYKeyString + keyString;
                            }

                            // The same background scale keys fill both scaleX and scaleY, so the
                            // line scales evenly; the first key of each list uses inQuad.
                            for (int i = 0; i < effectInfo.getBackgroundScaleKeyFrames().size(); i++) {
                                String curveString = "";
                                if(i == 0){
                                    curveString = " curveMode=\"inQuad\" curvePeriod=\"0.5\" curveAmplitude=\"1\" curveOvershoot=\"1.7\"";
                                }
                                int keyframeTime = ((MapKeyAndValue)(effectInfo.getBackgroundScaleKeyFrames().get(i))).getTime();
                                float keyframeValue = ((MapKeyAndValue)(effectInfo.getBackgroundScaleKeyFrames().get(i))).getValue();
                                String keyString = "\t\t\t\t<key time=\"" + keyframeTime + "\" value=\"" + keyframeValue + "\"" + curveString+ "/>\n";
                                scaleXKeyString = scaleXKeyString + keyString;
                            }

                            for (int i = 0; i < effectInfo.getBackgroundScaleKeyFrames().size(); i++) {
                                String curveString = "";
                                if(i == 0){
                                    curveString = " curveMode=\"inQuad\" curvePeriod=\"0.5\" curveAmplitude=\"1\" curveOvershoot=\"1.7\"";
                                }
                                int keyframeTime = ((MapKeyAndValue)(effectInfo.getBackgroundScaleKeyFrames().get(i))).getTime();
                                float keyframeValue = ((MapKeyAndValue)(effectInfo.getBackgroundScaleKeyFrames().get(i))).getValue();
                                String keyString = "\t\t\t\t<key time=\"" + keyframeTime + "\" value=\"" + keyframeValue + "\"" + curveString+ "/>\n";
                                scaleYKeyString = scaleYKeyString + keyString;
                            }

                            // Block order is anchorX, offsetY keys, scaleX keys, then scaleY keys,
                            // each key list closed by KEYS_END.
                            String effectString = Constants.EFFECT_START + anchorXString + offsetYKeyString + Constants.KEYS_END + scaleXKeyString
                                    + Constants.KEYS_END + scaleYKeyString + Constants.KEYS_END + Constants.EFFECT_END;
                            captionMiddleTemplate += effectString;
                        }
                    }

                }
            }


            // A line that got a fixed pose receives no random template.
            if(!isOnlyEffect){
                captionMiddleTemplate = captionMiddleTemplate + template;
            }
            captionMiddleTemplate = captionMiddleTemplate + Constants.CAPTION_END;
            partOfXml += captionMiddleTemplate;
        }

        // The captions sit between header and footer in order of line index.
        String fullXml = Constants.DESC_HEADER + partOfXml;
        fullXml += Constants.DESC_FOOTER;

        return fullXml;
    }

    /**
     * Stores each caption's rendered width, the x distance from vertex 0 to vertex 3 of its
     * bounding box, in width. Index i matches captionInfos only if every addCaption call
     * succeeded.
     */
    private void updateCaptionWidths()
    {
        for (int i = 0; i < timelineCaptions.size() ; i++) {
            NvsTimelineCaption timelineCaption = (NvsTimelineCaption)(timelineCaptions.get(i));
            List<PointF> boundingRectangleVertices = timelineCaption.getBoundingRectangleVertices();
            // Example: vertex 0 at x -150 and vertex 3 at x 210 give a width of 360.
            float width = boundingRectangleVertices.get(3).x - boundingRectangleVertices.get(0).x;
            (captionInfos.get(i)).setWidth(width);
        }
    }

    /**
     * Appends to jsonInfos and captionInfos, so both must be empty first or the new lines follow
     * the old ones; the constructors call it once on empty lists and buildJokeFxDesc clears them
     * first.
     */
    private void parseJsonInfos(List texts) {
        for (int i = 0; i < texts.size(); i++) {
            Map text = (Map) texts.get(i);
            // Entry order within a map follows the map's iteration order, which depends on the map
            // type built by Constants.
            Iterator<Map.Entry<Long, String>> it = text.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, String> entry = it.next();
                JokeCaptionJsonInfo jokeCaptionJsonInfo = new JokeCaptionJsonInfo();
                jokeCaptionJsonInfo.setTime((entry.getKey()).toString());
                jokeCaptionJsonInfo.setText(entry.getValue().toString());
                // The direction is looked up by the map's position i in texts, so every entry of
                // the same map gets the same direction.
                String direction = directions.get(i).toString();
                jokeCaptionJsonInfo.setDirection(direction);
                jsonInfos.add(jokeCaptionJsonInfo);
            }
        }
        if (jsonInfos == null || jsonInfos.size() == 0) {
            return;
        }
        int count = jsonInfos.size();
        for (int i = 0; i < count; i++) {
            // Appends a white default on each pass while the color list's size differs from the
            // line count.
            if(fontColors.size() != count){
                fontColors.add("1,1,1,1");
            }
            CaptionXmlInfo captionXmlInfo = new CaptionXmlInfo();
            JokeCaptionJsonInfo jokeCaptionJsonInfo = jsonInfos.get(i);
            int weight = (int)weights.get(i);
            // Works out to weight / length: weight 400 and a 10-character text give size 40, so
            // longer lines are drawn smaller.
            float textSize = 50.0f*(((float)weight)/((float)(50*jokeCaptionJsonInfo.getText().length())));
            // The time key must parse as an int; a value beyond int range throws
            // NumberFormatException.
            int startTime = Integer.parseInt(jokeCaptionJsonInfo.getTime());
            captionXmlInfo.setTitle(jsonInfos.get(i).getText());
            captionXmlInfo.setTextSize(textSize);
            captionXmlInfo.setStartTime(startTime);
            captionXmlInfo.setDirection(jsonInfos.get(i).getDirection());
            // Family is left empty here; fonts come from fontFamilies when the XML is written.
            captionXmlInfo.setFontFamily("");
            captionInfos.add(captionXmlInfo);
        }
    }

    /**
     * Direction values "0", "-1" and others pick which motion a line receives. The motions for later
     * lines are attached to the caption at index, so earlier captions move with the lines below
     * them.
     */
    private void addTransitionEffects(int index) {
        currentIndex = index;
        int captionSize = captionInfos.size();
        int startTime = 0;
        // The line's own turn is handled first, as its starting pose plus its turn, both attached
        // to itself.
        if(!captionInfos.get(currentIndex).getDirection().equals("0")){
            if(captionInfos.get(currentIndex).getDirection().equals("-1")){
                addLineEffect(true, true, index);
            }else {
                addLineEffect(true, false, index);
            }
        }
        // Walks every later line; each one adds a motion to the caption at index, timed relative
        // to that caption's start.
        for (int i = index; i < captionSize; i++) {
            int nextRow = i+1;
            if(nextRow == captionSize) {
                continue;
            }

            if(!captionInfos.get(nextRow).getDirection().equals("0")){
                if(captionInfos.get(nextRow).getDirection().equals("-1")){
                    addLineEffect(false, true, nextRow);
                }else {
                    addLineEffect(false, false, nextRow);
                }
            }else {
                float currentRowFontSize = (captionInfos.get(nextRow)).getTextSize();
                float upperRowFontSize = (captionInfos.get(nextRow-1)).getTextSize();

                float currentRowWidth = (captionInfos.get(nextRow)).getWidth();
                float upperRowWidth = (captionInfos.get(nextRow-1)).getWidth();
                // Example: the caption at index starts at 1000 and the next line at 2500, so the
                // keys below sit at 1500 and 1833.
                startTime = Integer.valueOf((jsonInfos.get(nextRow)).getTime()) - captionInfos.get(currentIndex).getStartTime();

                ArrayList backgroundScaleKeyFrameList = new ArrayList();
                ArrayList backgroundOffsetYKeyFrameList = new ArrayList();
                ArrayList effectInfos = new ArrayList();

                // Reuses the caption's effect list so new motions are appended to it instead of
                // replacing those from earlier lines.
                if(captionInfos.get(currentIndex).getEffects() != null &&(captionInfos.get(currentIndex).getEffects().size() > 0)) {
                    effectInfos = captionInfos.get(currentIndex).getEffects();
                }

                // Push the previous lines up as the next line comes in
                for (int j = 0; j < 2; j++) {
                    float effectValue = 0.0f;
                    float offset = 0.0f;
                    int processTime = 0;
                    if (j == 0) {
                        effectValue = 1.0f;
                        offset = 0.0f;
                        processTime = 0;
                    } else {
                        processTime =333;
                        // A previous line with direction "1", or one no wider than the new line, grows
                        // to 1.4. A wider one shrinks to 0.8.
                        if ((captionInfos.get(nextRow-1)).getDirection().equals("1")) {
                            effectValue = 1.4f;
                        } else {
                            // Widths are truncated before comparing, so 120.7 against 120.2 counts
                            // as equal and gives 1.4.
                            if ((int) currentRowWidth >= (int) upperRowWidth) {
                                effectValue = 1.4f;
                            } else {
                                effectValue = 0.8f;
                            }
                        }
                        // Example: new line size 40, line above 50 and scale 1.4 give an offset of
                        // 20 + 35 + 3 = 58.
                        offset = (currentRowFontSize / 2) + ((upperRowFontSize * effectValue) / 2) + 3;
                    }
                    MapKeyAndValue offsetYMapKeyAndValue = new MapKeyAndValue();
                    offsetYMapKeyAndValue.setTime(startTime+processTime);
                    offsetYMapKeyAndValue.setValue(offset);
                    backgroundOffsetYKeyFrameList.add(offsetYMapKeyAndValue);
                    MapKeyAndValue scaleMapKeyAndValue = new MapKeyAndValue();
                    scaleMapKeyAndValue.setTime(startTime+processTime);
                    scaleMapKeyAndValue.setValue(effectValue);
                    backgroundScaleKeyFrameList.add(scaleMapKeyAndValue);
                }



                // Null key lists are set explicitly; buildDescXml reads only offsetY and
                // background scale keys from a slide effect.
                EffectInfo effectInfo = new EffectInfo();
                effectInfo.setOffsetYKeyFrames(backgroundOffsetYKeyFrameList);
                effectInfo.setOffsetXKeyFrames(null);
                effectInfo.setRotationKeyFrames(null);
                effectInfo.setScaleKeyFrames(null);
                effectInfo.setBackgroundScaleKeyFrames(null);
                effectInfo.setType(Constants.MOTION_TYPE_SLIDE);
                effectInfo.setBackgroundScaleKeyFrames(backgroundScaleKeyFrameList);
                effectInfos.add(effectInfo);
                (captionInfos.get(currentIndex)).setEffects(effectInfos);
            }
        }
    }

    /**
     * With isFirst the line's own starting pose and turn go onto the line itself; otherwise the
     * turn goes onto the caption at currentIndex. isMiddle marks direction -1 and selects the
     * offset formula and the turn sign.
     */
    private void addLineEffect(boolean isFirst, boolean isMiddle, int index){

        // The first line has no line above to turn against, so it gets nothing; an index equal to
        // the size is also skipped.
        if(index == 0 || index == captionInfos.size()){
            return;
        }

        float upperRowWidth = (captionInfos.get(index-1)).getWidth();
        float currentRowWidth = (captionInfos.get(index)).getWidth();
        float upperRowFontSize = (captionInfos.get(index-1)).getTextSize();
        float currentRowFontSize = (captionInfos.get(index)).getTextSize();


        float offsetX=0;
        float offsetY=0;


        // Middle example with baseX -270, current size 40 and upper size 50: offsetX -250 and
        // offsetY -295.
        if(isMiddle){
            offsetX= baseX + currentRowFontSize/2;
            offsetY=baseX - upperRowFontSize/2;
        }else {
            // Other example with sizes 40 and 50, upper width 300 and current width 200: offsetX
            // is -270 + 20 + 300 - 40 = 10 and offsetY is -200 + 270 - 25 = 45.
            offsetX= baseX + currentRowFontSize/2 + upperRowWidth - currentRowFontSize;
            offsetY=-currentRowWidth - baseX - upperRowFontSize/2;
        }

        // Key times are relative to the start of the caption that receives the effect.
        int startTime = Integer.valueOf((jsonInfos.get(index)).getTime()) - captionInfos.get(currentIndex).getStartTime();

        if(isFirst){
            // In the isFirst call index equals currentIndex, so this is the same value, measured
            // from the line's own start.
            startTime = Integer.valueOf((jsonInfos.get(index)).getTime()) - captionInfos.get(index).getStartTime();
            ArrayList effectInfos = new ArrayList();
            if(captionInfos.get(index).getEffects() !=null && (captionInfos.get(index).getEffects().size() > 0)) {
                effectInfos = captionInfos.get(index).getEffects();
            }

            ArrayList rotationKeyFrameList = new ArrayList();
            ArrayList offsetXKeyFrameList = new ArrayList();
            ArrayList offsetYKeyFrameList = new ArrayList();
            ArrayList scaleKeyFrameList = new ArrayList();

            // Starting pose of the turned line, set just before it appears
            MapKeyAndValue rotationMapKeyAndValue = new MapKeyAndValue();
            rotationMapKeyAndValue.setTime(startTime-1);
            // -90 for a middle line and 90 otherwise, one time unit before the line arrives.
            rotationMapKeyAndValue.setValue(isMiddle ? -90 : 90);
            rotationKeyFrameList.add(rotationMapKeyAndValue);
            MapKeyAndValue offsetXMapKeyAndValue = new MapKeyAndValue();
            offsetXMapKeyAndValue.setTime(startTime-1);
            offsetXMapKeyAndValue.setValue(offsetX);
            offsetXKeyFrameList.add(offsetXMapKeyAndValue);
            MapKeyAndValue offsetYMapKeyAndValue = new MapKeyAndValue();
            offsetYMapKeyAndValue.setTime(startTime-1);
            offsetYMapKeyAndValue.setValue(offsetY);
            offsetYKeyFrameList.add(offsetYMapKeyAndValue);
            MapKeyAndValue scaleMapKeyAndValue = new MapKeyAndValue();
            scaleMapKeyAndValue.setTime(startTime-1);
            scaleMapKeyAndValue.setValue(1);
            scaleKeyFrameList.add(scaleMapKeyAndValue);

            EffectInfo effectInfo = new EffectInfo();
            effectInfo.setOffsetXKeyFrames(offsetXKeyFrameList);
            effectInfo.setOffsetYKeyFrames(offsetYKeyFrameList);
            effectInfo.setRotationKeyFrames(rotationKeyFrameList);
            effectInfo.setScaleKeyFrames(scaleKeyFrameList);
            // Fixed with anchor 0, so buildDescXml writes only the first rotation and offsets as a
            // static pose and drops this line's random template.
            effectInfo.setAnchorX(0.0f);
            effectInfo.setAnchorY(0.0f);
            effectInfo.setType(Constants.MOTION_TYPE_BASIC);
            effectInfo.setFixed(true);
            effectInfos.add(effectInfo);

            // The turn follows the pose in the same list, around the anchor at offsetX, offsetY.
            addSlideEffect(effectInfos, offsetX, offsetY, startTime, isMiddle);
            (captionInfos.get(index)).setEffects(effectInfos);

        }else {
            // Reuses the receiving caption's effects so motions added for earlier lines are kept.
            ArrayList effectInfos = new ArrayList();
            if(captionInfos.get(currentIndex).getEffects() != null && captionInfos.get(currentIndex).getEffects().size() > 0) {
                effectInfos = captionInfos.get(currentIndex).getEffects();
            }
            addSlideEffect(effectInfos, offsetX, offsetY, startTime, isMiddle);
            (captionInfos.get(currentIndex)).setEffects(effectInfos);
        }

    }

    // Rotates the lines by 90 degrees around the given anchor within 200 ms
    private static void addSlideEffect(ArrayList effectInfos, float offsetX, float offsetY, int startTime, boolean isRight){
        int keyTime = 0;
        float offsetYValue = 0;
        float offsetXValue= 0;
        int rotation = 0;
        ArrayList rotationKeyFrameList = new ArrayList();
        ArrayList offsetXKeyFrameList = new ArrayList();
        ArrayList offsetYKeyFrameList = new ArrayList();
        ArrayList scaleKeyFrameList = new ArrayList();
        // Two keys: at startTime rotation 0 and no offset; 200 later rotation 90 when isRight,
        // else -90, with offsets of -offsetX and -offsetY. Example: offsetX -250 and offsetY -295
        // end at 250 and 295. Callers pass isMiddle as isRight.
        for (int j = 0; j < 2; j++) {
            if (j == 0) {
                offsetYValue = 0;
                offsetXValue = 0;
                rotation = 0;
            } else {
                keyTime = 200;
                offsetXValue = -offsetX;
                if(isRight){
                    rotation = 90;
                }else{
                    rotation = -90;
                }
                offsetYValue = -offsetY;
            }
            MapKeyAndValue rotationMapKeyAndValue = new MapKeyAndValue();
            rotationMapKeyAndValue.setTime(startTime+keyTime);
            rotationMapKeyAndValue.setValue(rotation);
            rotationKeyFrameList.add(rotationMapKeyAndValue);
            MapKeyAndValue offsetXMapKeyAndValue = new MapKeyAndValue();
            offsetXMapKeyAndValue.setTime(startTime+keyTime);
            offsetXMapKeyAndValue.setValue(offsetXValue);
            offsetXKeyFrameList.add(offsetXMapKeyAndValue);
            MapKeyAndValue offsetYMapKeyAndValue = new MapKeyAndValue();
            offsetYMapKeyAndValue.setTime(startTime+keyTime);
            offsetYMapKeyAndValue.setValue(offsetYValue);
            offsetYKeyFrameList.add(offsetYMapKeyAndValue);
            MapKeyAndValue scaleMapKeyAndValue = new MapKeyAndValue();
            scaleMapKeyAndValue.setTime(startTime+keyTime);
            scaleMapKeyAndValue.setValue(1);
            scaleKeyFrameList.add(scaleMapKeyAndValue);
        }

        // Not fixed, so buildDescXml emits every key, with curves on the first x and y keys; scale
        // stays 1 throughout.
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.setOffsetXKeyFrames(offsetXKeyFrameList);
        effectInfo.setOffsetYKeyFrames(offsetYKeyFrameList);
        effectInfo.setRotationKeyFrames(rotationKeyFrameList);
        effectInfo.setScaleKeyFrames(scaleKeyFrameList);
        effectInfo.setAnchorX(offsetX);
        effectInfo.setAnchorY(offsetY);
        effectInfo.setType(Constants.MOTION_TYPE_BASIC);
        effectInfo.setFixed(false);
        // Appended to the list the caller passes, which the caller then stores on the receiving
        // caption.
        effectInfos.add(effectInfo);
    }

}
