package com.dalratix.general;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes and reads the two-level XML documents of the data files and of the unit's
 * configurations: a root element holding one element per node, each holding one text element per
 * value. In a node's map the "NODE_NAME" entry names the node's element.
 */
public class XMLProc {

    private static final String NODE_NAME = "NODE_NAME";

    public String createXMLString(String root, LinkedHashMap<String, String> node) {
        ArrayList<LinkedHashMap<String, String>> nodes = new ArrayList<LinkedHashMap<String, String>>();
        nodes.add(node);
        return createXMLString(root, nodes);
    }

    /**
     * Entries come out in map order. Returns null when the document cannot be written, as for a
     * null value or a name that is no XML name.
     */
    public String createXMLString(String root, ArrayList<LinkedHashMap<String, String>> nodes) {
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.startTag(null, root);
            for (LinkedHashMap<String, String> node : nodes) {
                String nodeName = node.get(NODE_NAME);
                serializer.startTag(null, nodeName);
                for (Map.Entry<String, String> entry : node.entrySet()) {
                    if (!NODE_NAME.equals(entry.getKey())) {
                        serializer.startTag(null, entry.getKey());
                        serializer.text(entry.getValue());
                        serializer.endTag(null, entry.getKey());
                    }
                }
                serializer.endTag(null, nodeName);
            }
            serializer.endTag(null, root);
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One map per element under the root, "NODE_NAME" first, then each child element's text by
     * its name. Returns null for text that is not a well-formed document.
     */
    public ArrayList<LinkedHashMap<String, String>> parseXMLString(String xmlStr) {
        ArrayList<LinkedHashMap<String, String>> nodes = new ArrayList<LinkedHashMap<String, String>>();
        boolean rootClosed = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlStr));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                int depth = parser.getDepth();
                if (event == XmlPullParser.END_TAG && depth == 1) {
                    rootClosed = true;
                } else if (event == XmlPullParser.START_TAG && depth == 2) {
                    LinkedHashMap<String, String> node = new LinkedHashMap<String, String>();
                    node.put(NODE_NAME, parser.getName());
                    nodes.add(node);
                } else if (event == XmlPullParser.START_TAG && depth == 3) {
                    nodes.get(nodes.size() - 1).put(parser.getName(), parser.nextText());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return rootClosed ? nodes : null;
    }
}
