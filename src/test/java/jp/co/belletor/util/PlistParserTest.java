/*
 * Feeds PlistParser a pretty-printed plist, with indentation and line breaks between tags, and
 * checks the map parseMap builds from it. Arrays keep mixed string and dict entries in order, and
 * keys of a nested dict stay inside it. An empty dict gives an empty map, an empty string element
 * gives "", and an integer gives an Integer.
 */
package jp.co.belletor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's plist files as ordinary formatted text. */
@RunWith(RobolectricTestRunner.class)
public class PlistParserTest {
    @Test
    public void formattedArraysEmptyDictsAndEmptyStringsParse() {
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + "    <key>names</key>\n    <array>\n        <string>Sea</string>\n"
                + "        <dict>\n            <key>inner</key>\n            <integer>1</integer>\n        </dict>\n    </array>\n"
                + "    <key>empty</key>\n    <dict>\n    </dict>\n"
                + "    <key>blank</key>\n    <string></string>\n"
                + "    <key>postCoins</key>\n    <integer>3</integer>\n"
                + "</dict>\n</plist>\n";
        Map<String, Object> map = new PlistParser(RuntimeEnvironment.getApplication(), plist.getBytes()).parseMap();
        List<?> names = (List<?>) map.get("names");
        assertEquals(2, names.size());
        assertEquals("Sea", names.get(0));
        // "inner" belongs to the dict inside the array, so it must not appear among the top-level
        // keys.
        assertFalse(map.containsKey("inner"));
        assertTrue(((Map<?, ?>) map.get("empty")).isEmpty());
        assertEquals("", map.get("blank"));
        // assertEquals(Object, Object) is chosen here, with 3 boxed to Integer, so a Long 3 from
        // the parser would fail.
        assertEquals(3, map.get("postCoins"));
    }
}
