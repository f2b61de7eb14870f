/*
 * Builds caption descriptions from the example JSON file and from in-memory lists, parses each
 * result as XML, and checks the caption elements' attributes and effects. Before each test, setUp
 * makes a context and a fresh 10 s timeline, and each NvBuildJokeDesc is built on that timeline
 * with a new live window. The file-based checks depend on example/jokes.json holding the five
 * TEXTS at the STARTS times.
 */
package com.example.jokecaptionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsTimeline;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class NvBuildJokeDescTest {

    /**
     * The expected lines of example/jokes.json, in order; STARTS gives the millisecond at which
     * each text begins.
     */
    private static final String[] TEXTS = {"Why did the chicken", "cross the road?", "To get to", "the other side", "of the joke!"};
    private static final long[] STARTS = {0, 1500, 3000, 4200, 6000};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private NvsTimeline timeline;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The timeline's single clip is 10000000 µs, which matches the 10000 ms total used in the
        // duration checks.
        timeline = JokeCaptionExample.createTimeline(context);
    }

    private NvBuildJokeDesc fromFile(String path) {
        return new NvBuildJokeDesc(context, path, new NvsLiveWindow(), timeline);
    }

    private NvBuildJokeDesc fromList(ArrayList list) {
        return new NvBuildJokeDesc(context, list, new NvsLiveWindow(), timeline);
    }

    private static ArrayList lines(String... texts) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < texts.length; i++) {
            Map<Object, Object> line = new HashMap<>();
            // Even indexes get a Long key and odd ones a digit string, so both key kinds are
            // exercised; i = 0 gives 0L, i = 1 gives "1000" and i = 2 gives 2000L.
            line.put(i % 2 == 0 ? (Object) (1000L * i) : String.valueOf(1000 * i), texts[i]);
            list.add(line);
        }
        return list;
    }

    /** The caption elements of a description, which must parse as XML. */
    private static List<Element> captions(String xml) throws Exception {
        // Parsing throws on malformed output, so every check built on this helper also asserts
        // that the description is well-formed XML.
        return children(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), "caption");
    }

    private static List<Element> children(Element parent, String tag) {
        // getChildNodes keeps the search to direct children, so a caption's effects and an
        // effect's params are not mixed with deeper elements that share a tag.
        NodeList nodes = parent.getChildNodes();
        List<Element> found = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(tag)) {
                found.add((Element) nodes.item(i));
            }
        }
        return found;
    }

    @Test
    public void fileLoadBuildsOneCaptionPerLine() throws Exception {
        NvBuildJokeDesc jokeDesc = fromFile("example/jokes.json");
        assertEquals(TEXTS.length, jokeDesc.getCaptionLineNumber());

        List<Element> captions = captions(jokeDesc.buildJokeFxDesc());
        assertEquals(TEXTS.length, captions.size());
        for (int i = 0; i < TEXTS.length; i++) {
            Element caption = captions.get(i);
            assertEquals(TEXTS[i], caption.getAttribute("text"));
            assertEquals(String.valueOf(STARTS[i]), caption.getAttribute("clipStart"));
            // Each line is expected to run to the end of the 10 s timeline; for example, the line
            // starting at 1500 ms expects clipDuration 8500.
            assertEquals(String.valueOf(10000 - STARTS[i]), caption.getAttribute("clipDuration"));
            assertEquals("-270", caption.getAttribute("posX"));
            assertEquals("1,1,1,1", caption.getAttribute("color"));
            float height = Float.parseFloat(caption.getAttribute("height"));
            // The automatic height is only bounded, and it scales with text length: "cross the
            // road?" has 15 characters, so its height must lie between 17.33 and 41.27.
            assertTrue(height >= 260f / TEXTS[i].length() && height <= 619f / TEXTS[i].length());
        }
    }

    @Test
    public void listLoadTakesNumberAndDigitKeys() throws Exception {
        NvBuildJokeDesc jokeDesc = fromList(lines("one", "two", "three"));
        assertEquals(3, jokeDesc.getCaptionLineNumber());

        List<Element> captions = captions(jokeDesc.buildJokeFxDesc());
        assertEquals(3, captions.size());
        assertEquals("two", captions.get(1).getAttribute("text"));
        // The third line's key is 2000L, which follows the string key "1000" of the second line.
        assertEquals("2000", captions.get(2).getAttribute("clipStart"));

        // a map may hold several lines, and a text may hold XML's own characters
        ArrayList list = lines("Say \"cheese\" & <smile>");
        ((Map) list.get(0)).put(500L, "two in one");
        // The added 500L entry makes one map count as two lines, and the quote, ampersand and
        // angle brackets surviving the XML parse show that the text is escaped in its attribute.
        captions = captions(fromList(list).buildJokeFxDesc());
        assertEquals(2, captions.size());
        assertEquals("Say \"cheese\" & <smile>", captions.get(0).getAttribute("text"));
    }

    @Test
    public void missingOrMalformedFileGivesNoLines() throws Exception {
        File malformed = folder.newFile("bad.json");
        // A truncated array makes JSON parsing fail, which, like the missing file, is expected to
        // give zero lines and a description with no captions that still parses.
        Files.write(malformed.toPath(), "[{\"0\": ".getBytes(StandardCharsets.UTF_8));
        for (String path : new String[] {new File(folder.getRoot(), "missing.json").getPath(), malformed.getPath()}) {
            NvBuildJokeDesc jokeDesc = fromFile(path);
            assertEquals(0, jokeDesc.getCaptionLineNumber());
            assertEquals(0, captions(jokeDesc.buildJokeFxDesc()).size());
        }
    }

    @Test
    public void fontColorsApplyToRangeOrOneLine() throws Exception {
        // Each channel of 255,128,0,255 is divided by 255 as a float: 128 gives 0.5019608, 255
        // gives 1.0 and 0 gives 0.0.
        String orange = "1.0,0.5019608,0.0,1.0";
        NvBuildJokeDesc jokeDesc = fromFile("example/jokes.json");
        jokeDesc.setFontColorRangeLine(2, -1, "255,128,0,255");
        jokeDesc.setFontColorSingleLine(0, "255,128,0,255");
        // bad line numbers change nothing
        jokeDesc.setFontColorRangeLine(-1, 3, "0,0,0,0");
        jokeDesc.setFontColorRangeLine(3, 1, "0,0,0,0");
        jokeDesc.setFontColorSingleLine(5, "0,0,0,0");

        List<Element> captions = captions(jokeDesc.buildJokeFxDesc());
        String[] expected = {orange, "1,1,1,1", orange, orange, orange};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], captions.get(i).getAttribute("color"));
        }
    }

    @Test
    public void fontSizeOfOneLineSurvivesBuildAndMovesWithTheNextLineSet() throws Exception {
        NvBuildJokeDesc jokeDesc = fromFile("example/jokes.json");
        jokeDesc.setFontSizeSingleLine(1, 77f);
        // An explicit size bypasses the length bounds and is written as a float, so 77f appears as
        // "77.0".
        assertEquals("77.0", captions(jokeDesc.buildJokeFxDesc()).get(1).getAttribute("height"));

        jokeDesc.setFontSizeSingleLine(3, 66f);
        jokeDesc.setFontSizeSingleLine(9, 11f);
        List<Element> captions = captions(jokeDesc.buildJokeFxDesc());
        assertEquals("66.0", captions.get(3).getAttribute("height"));
        assertTrue(Float.parseFloat(captions.get(1).getAttribute("height")) <= 619f / TEXTS[1].length());
    }

    @Test
    public void fontFamilyIsSetOnEveryLine() throws Exception {
        NvBuildJokeDesc jokeDesc = fromFile("example/jokes.json");
        jokeDesc.setFont("Serif");
        for (Element caption : captions(jokeDesc.buildJokeFxDesc())) {
            assertEquals("Serif", caption.getAttribute("fontFamily"));
        }
        // The word none is expected to clear the family, giving an empty attribute rather than the
        // literal text.
        jokeDesc.setFont("none");
        for (Element caption : captions(jokeDesc.buildJokeFxDesc())) {
            assertEquals("", caption.getAttribute("fontFamily"));
        }
    }

    @Test
    public void updateTextListTakesOnlyAListOfTheSameSize() throws Exception {
        NvBuildJokeDesc jokeDesc = fromList(lines("one", "two", "three"));
        // Two lines against three is a size mismatch, so the texts are expected to stay unchanged.
        jokeDesc.updateTextList(lines("uno", "dos"));
        assertEquals("one", captions(jokeDesc.buildJokeFxDesc()).get(0).getAttribute("text"));
        ArrayList fourLines = lines("uno", "dos", "tres");
        ((Map) fourLines.get(0)).put(500L, "cuatro");
        // There are three maps but four lines, because the first map also holds 500L; the line
        // count, not the map count, is expected to decide.
        jokeDesc.updateTextList(fourLines);
        assertEquals("one", captions(jokeDesc.buildJokeFxDesc()).get(0).getAttribute("text"));

        jokeDesc.updateTextList(lines("uno", "dos", "tres"));
        List<Element> captions = captions(jokeDesc.buildJokeFxDesc());
        assertEquals("uno", captions.get(0).getAttribute("text"));
        assertEquals("tres", captions.get(2).getAttribute("text"));
    }

    @Test
    public void turnedLinesGetAFixedPoseAndSlidesScaleUpOrDown() throws Exception {
        // The same twelve lines are built five times, because the direction drawn for each line
        // may differ between builds.
        String[] texts = new String[12];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "line number " + i;
        }
        int turns = 0;
        for (int draw = 0; draw < 5; draw++) {
            List<Element> captions = captions(fromList(lines(texts)).buildJokeFxDesc());
            for (int i = 0; i < captions.size(); i++) {
                String rotation = null;
                int entrances = 0;
                for (Element effect : children(captions.get(i), "effect")) {
                    if (effect.getAttribute("name").equals("entrance")) {
                        entrances++;
                    }
                    for (Element param : children(effect, "param")) {
                        // A rotationZ param that carries a value attribute, rather than keys,
                        // marks a fixed pose.
                        if (param.getAttribute("name").equals("rotationZ") && param.hasAttribute("value")) {
                            rotation = param.getAttribute("value");
                        }
                        if (param.getAttribute("name").equals("scaleX")) {
                            // The second key of a scaleX slide is its end scale: 1.4 when scaling
                            // up, 0.8 when scaling down.
                            String scale = children(param, "key").get(1).getAttribute("value");
                            assertTrue(scale, scale.equals("1.4") || scale.equals("0.8"));
                        }
                    }
                }
                if (rotation != null) {
                    turns++;
                    assertTrue("line 0 never turns", i > 0);
                    assertTrue(rotation, rotation.equals("90.0") || rotation.equals("-90.0"));
                }
                // A turned line is expected to have no entrance effect, and every other line
                // exactly one.
                assertEquals(rotation == null ? 1 : 0, entrances);
            }
        }
        // At least five turned lines are expected in total across the five builds.
        assertTrue(turns >= 5);
    }
}
