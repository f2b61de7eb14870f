package com.example.jokecaptionlib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsers of the caption lines and the XML pieces that NvBuildJokeDesc joins into a
 * description. Times in the XML are milliseconds.
 */
class Constants {

    /**
     * Tag of the error logged when the caption file cannot be read.
     */
    private static final String TAG = "JokeCaptionLib";

    static final String MOTION_TYPE_BASIC = "basic";
    static final String MOTION_TYPE_SLIDE = "slide";

    /**
     * A description is DESC_HEADER, then each caption's XML, then DESC_FOOTER. The footer must
     * come last or the result does not parse.
     */
    static final String DESC_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jokeCaptionDesc>\n";
    static final String DESC_FOOTER = "</jokeCaptionDesc>\n";

    /** Each default below is replaced by buildDescXml, so each stands here once. */
    static final String CAPTION_TEMPLATE = "\t<caption text=\"placeholder\" height=\"60\" fontFamily=\"\""
            + " color=\"1,1,1,1\" clipStart=\"0\" clipDuration=\"3600000\" posX=\"0\">\n";
    /**
     * Closes a caption opened by CAPTION_TEMPLATE; its effects go between the two.
     */
    static final String CAPTION_END = "\t</caption>\n";

    static final String EFFECT_START = "\t\t<effect name=\"transform\">\n\t\t\t";
    static final String EFFECT_END = "\n\t\t</effect>\n";
    /**
     * Each *_KEYS_START opens a param that KEYS_END closes, and these params sit between
     * EFFECT_START and EFFECT_END.
     */
    static final String ROTATION_KEYS_START = "\n\t\t\t<param name=\"rotationZ\">\n";
    static final String TRANS_X_KEYS_START = "\n\t\t\t<param name=\"transX\">\n";
    static final String TRANS_Y_KEYS_START = "\n\t\t\t<param name=\"transY\">\n";
    static final String SCALE_KEYS_START = "\n\t\t\t<param name=\"scale\">\n";
    static final String SLIDE_SCALE_X_KEYS_START = "\n\t\t\t<param name=\"scaleX\">\n";
    static final String SLIDE_SCALE_Y_KEYS_START = "\n\t\t\t<param name=\"scaleY\">\n";
    static final String KEYS_END = "\t\t\t</param>";

    /** Entrance motions, keyed from the caption's start: a pop-in, a slide-in and a fade-in. */
    static final String EFFECT_TEMPLATE_1 = "\t\t<effect name=\"entrance\">\n\t\t\t<param name=\"scale\">\n"
            + "\t\t\t\t<key time=\"0\" value=\"0.0\"/>\n\t\t\t\t<key time=\"300\" value=\"1.0\"/>\n"
            + "\t\t\t</param>\n\t\t</effect>\n";
    /**
     * Like the other two, this entrance runs over the caption's first 300 ms.
     */
    static final String EFFECT_TEMPLATE_2 = "\t\t<effect name=\"entrance\">\n\t\t\t<param name=\"transX\">\n"
            + "\t\t\t\t<key time=\"0\" value=\"-720.0\"/>\n\t\t\t\t<key time=\"300\" value=\"0.0\"/>\n"
            + "\t\t\t</param>\n\t\t</effect>\n";
    static final String EFFECT_TEMPLATE_3 = "\t\t<effect name=\"entrance\">\n\t\t\t<param name=\"opacity\">\n"
            + "\t\t\t\t<key time=\"0\" value=\"0.0\"/>\n\t\t\t\t<key time=\"300\" value=\"1.0\"/>\n"
            + "\t\t\t</param>\n\t\t</effect>\n";

    /**
     * Reads a JSON array with one object a line, {"start ms": "text"}, into one Map of Long to
     * String a line. A missing, unreadable or malformed file is logged and gives an empty list.
     */
    static List parseJsonFile(String path) {
        try {
            // The whole file is read as UTF-8. A missing file throws an IOException, which the
            // catch below handles.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            ArrayList lines = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object throws JSONException, so one bad element
                // empties the whole result.
                JSONObject object = array.getJSONObject(i);
                // Keeps the keys in the order keys() yields them.
                Map<String, String> line = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    line.put(key, object.getString(key));
                }
                lines.add(line);
            }
            // A key Long.valueOf cannot read, such as "1.5", throws NumberFormatException here,
            // which is caught below like a read error.
            return parseTextList(lines);
        } catch (IOException | JSONException | NumberFormatException e) {
            Log.e(TAG, "cannot read the caption lines of " + path + ": " + e);
            return new ArrayList();
        }
    }

    /**
     * Turns each Map of the list, keyed by start time (a number or a string of digits), into a
     * Map of Long to String, in the same order. A null list gives an empty list.
     */
    static List parseTextList(ArrayList list) {
        List<Map<Long, String>> texts = new ArrayList<>();
        if (list == null) {
            return texts;
        }
        for (Object item : list) {
            Map<Long, String> line = new LinkedHashMap<>();
            // Every item must be a Map, or the cast throws ClassCastException, which nothing here
            // catches.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
                // Keys 1500L and "1500" in one map both become 1500, and the later one wins. A
                // null value becomes the text "null".
                line.put(Long.valueOf(entry.getKey().toString()), String.valueOf(entry.getValue()));
            }
            // An empty map still adds an empty line.
            texts.add(line);
        }
        return texts;
    }
}
