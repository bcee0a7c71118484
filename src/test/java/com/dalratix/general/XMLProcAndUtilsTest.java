/*
 * Checks that XMLProc writes a list of key-value maps as a document under a given root and reads
 * it back as equal maps in the same key order, with markup characters and empty values kept. Text
 * that is not a well-formed document parses to null, and a null value makes writing give null. It
 * also checks that Utils.convertStringToDouble accepts a point or a comma as decimal mark and
 * throws NumberFormatException for text that is no number.
 */
package com.dalratix.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/** The document format that data files and the unit share, and the number parsing of the fields. */
@RunWith(RobolectricTestRunner.class)
public class XMLProcAndUtilsTest {
    /**
     * Arguments alternate key and value; LinkedHashMap keeps them in the given order, which the
     * key-order check relies on. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static LinkedHashMap<String, String> node(String... pairs) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void documentsReadBackNodeByNodeInOrder() {
        XMLProc xml = new XMLProc();
        LinkedHashMap<String, String> a = node("NODE_NAME", "record-line-node", "longitude", "139.0", "latitude", "35.0");
        LinkedHashMap<String, String> b = node("NODE_NAME", "note", "text", "A & B <fast>", "empty", "");
        String doc = xml.createXMLString("configurations", new ArrayList<>(Arrays.asList(a, b)));
        assertEquals(Arrays.asList(a, b), xml.parseXMLString(doc));
        // The single-map overload yields a document that parses to a one-element list.
        assertEquals(Arrays.asList(a), xml.parseXMLString(xml.createXMLString("configurations", a)));
        assertEquals(Arrays.asList("NODE_NAME", "longitude", "latitude"),
                new ArrayList<>(xml.parseXMLString(doc).get(0).keySet()));
    }

    @Test
    public void textThatIsNoDocumentGivesNull() {
        XMLProc xml = new XMLProc();
        assertNull(xml.parseXMLString(""));
        assertNull(xml.parseXMLString("running"));
        // Unclosed root and mismatched end tag both count as no document.
        assertNull(xml.parseXMLString("<a><b><c>1</c></b>"));
        assertNull(xml.parseXMLString("<a><b><c>1</d></b></a>"));
        assertNull(xml.createXMLString("root", node("NODE_NAME", "n", "key", null)));
    }

    @Test
    public void numbersTakeEitherDecimalMarkAndRefuseText() {
        // A delta of 0 demands the exact value.
        assertEquals(35.5, Utils.convertStringToDouble("35.500000"), 0);
        assertEquals(-35.5, Utils.convertStringToDouble("-35,500000"), 0);
        assertEquals(12.0, Utils.convertStringToDouble("12."), 0);
        // "NaN" must be refused even though Double.parseDouble would accept it.
        for (String bad : new String[] {"", "-", "abc", "NaN", "1.2.3"}) {
            assertThrows(bad, NumberFormatException.class, () -> Utils.convertStringToDouble(bad));
        }
    }
}
