/*
 * Reads property-list style XML into nested Java values: dict becomes a HashMap, array an
 * ArrayList, string a String, and integer an Integer. parseMap scans for a dict and hands it to
 * parseDictionary, which recurses through parseArray for nested containers; parseString and
 * parseInteger read leaf values. All methods advance one shared pull parser, so each one must
 * leave it at a point where its caller can resume.
 */
package jp.co.belletor.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistParser
{
	/**
	 * Single forward-only cursor; the xmlParser parameters of the private methods receive this
	 * same object.
	 */
	private XmlPullParser xmlParser;

	/**
	 * Only these element names are converted; any other value element becomes a null entry.
	 */
	private static final String TAG_DICTIONARY = "dict";
	private static final String TAG_KEY = "key";
	private static final String TAG_STRING = "string";
	private static final String TAG_INTEGER = "integer";
	private static final String TAG_ARRAY = "array";

	public PlistParser(Context context, int resourceFileId)
	{
		xmlParser = context.getResources().getXml(resourceFileId);
	}
	
	public PlistParser(Context context /* dummy */, byte[] resourceFile) {
		xmlParser = android.util.Xml.newPullParser();
		try {
			// new String(byte[]) decodes with the platform default charset. If setInput fails, the
			// trace is printed and the parser is left without input.
			StringReader reader = new StringReader(new String(resourceFile));
			xmlParser.setInput(reader);			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> parseMap()
	{
		// Stays null when no dict start tag is found. A second call finds the parser already at
		// END_DOCUMENT and also returns null.
		Map<String, Object> map = null;

		try {
			int eventType = xmlParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG // when start tag is dictionary, it is parsed into the result Map
				&& xmlParser.getName().equals(TAG_DICTIONARY))
				{
					map = parseDictionary(xmlParser);
				} else if (eventType == XmlPullParser.START_TAG // when start tag is array, it is a List object
							&& xmlParser.getName().equals(TAG_ARRAY)) {
					parseArray(xmlParser);
				}
				eventType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

	private Map<String, Object> parseDictionary(XmlPullParser xmlParser)
			throws XmlPullParserException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Text inside the dict shares its depth, so this skips ahead to the first child element,
		// or to the end tag of an empty dict.
		int startDepth = xmlParser.getDepth();
		do {
			xmlParser.next();
		} while (startDepth == xmlParser.getDepth()
				&& xmlParser.getEventType() != XmlPullParser.END_TAG); // move to next element depth

		try {
			int eventType = xmlParser.getEventType();
			do {
				if (xmlParser.getDepth() == startDepth
						&& eventType == XmlPullParser.END_TAG
						&& xmlParser.getName().equals(TAG_DICTIONARY)) // a dictionary ends
				{
					break;
				}
				// Text and whitespace events carry no name and are passed over.
				if (xmlParser.getName() == null) {
					eventType = xmlParser.next();
					continue;
				}

				if (eventType == XmlPullParser.START_TAG
						&& xmlParser.getName().equals(TAG_KEY)) // reads KEY tag
																// as a
																// key-value in
																// dictionary
				{
					// parseString leaves the parser on the key's text, or on its end tag if the
					// key is empty; the loop below then moves on to the value's start tag.
					String key = parseString(xmlParser);
					int innerEvent = xmlParser.getEventType();

					Object obj = null;

					// Only the first start tag after the key is taken as its value. An
					// unrecognised tag, such as a boolean element, still breaks the loop, so the
					// key maps to null.
					while (innerEvent != XmlPullParser.END_DOCUMENT) {
						if (innerEvent == XmlPullParser.START_TAG) {
							if (xmlParser.getName().equals(TAG_DICTIONARY)) {
								obj = parseDictionary(xmlParser);
							} else if (xmlParser.getName().equals(TAG_ARRAY)) {
								obj = parseArray(xmlParser);
							} else if (xmlParser.getName().equals(TAG_STRING)) {
								obj = parseString(xmlParser);
							} else if (xmlParser.getName().equals(TAG_INTEGER)) {
								obj = parseInteger(xmlParser);
							}
							break;
						}
						innerEvent = xmlParser.next();
					}

					// HashMap.put replaces earlier entries, so a repeated key keeps its last
					// value.
					map.put(key, obj);
				}

				eventType = xmlParser.next();

			} while (true);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

	private List<?> parseArray(XmlPullParser xmlParser)
			throws NumberFormatException, XmlPullParserException, IOException {
		List<Object> list = new ArrayList<Object>();

		// An end tag reports the same depth as its start tag, so the check below ends only at this
		// array's own end tag. An empty array returns an empty list.
		int startDepth = xmlParser.getDepth();
		xmlParser.next();
		int eventType = xmlParser.getEventType();

		do {
			// Text between the elements shares the array's depth; only the end tag ends it.
			if (xmlParser.getDepth() == startDepth
					&& eventType == XmlPullParser.END_TAG) // reached array end
			{
				break;
			}

			if (eventType == XmlPullParser.START_TAG) {
				Object obj = null;
				if (xmlParser.getName().equals(TAG_DICTIONARY)) {
					obj = parseDictionary(xmlParser);
				} else if (xmlParser.getName().equals(TAG_ARRAY)) {
					obj = parseArray(xmlParser);
				} else if (xmlParser.getName().equals(TAG_STRING)) {
					obj = parseString(xmlParser);
				} else if (xmlParser.getName().equals(TAG_INTEGER)) {
					obj = parseInteger(xmlParser);
				}
				// Unrecognised elements add null, which keeps list positions aligned with the XML.
				list.add(obj);
			}
			eventType = xmlParser.next();
		} while (true);

		return list;
	}

	private String parseString(XmlPullParser xmlParser) throws XmlPullParserException,
			IOException {
		// Starting at the start tag, this advances to the first text event and returns it, leaving
		// the parser there. For example, <string>abc</string> gives "abc" and <string/> gives "".
		int eventType = xmlParser.getEventType();
		do {
			if (eventType == XmlPullParser.TEXT) {
				break;
			}
			// An empty element ends before any text.
			if (eventType == XmlPullParser.END_TAG) {
				return "";
			}
			eventType = xmlParser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		return xmlParser.getText();
	}

	private Integer parseInteger(XmlPullParser xmlParser)
			throws NumberFormatException, XmlPullParserException, IOException {
		String text = parseString(xmlParser);
		// For example, <integer>42</integer> gives 42. Empty or non-numeric text throws
		// NumberFormatException, which none of these catch blocks handle.
		return Integer.parseInt(text);
	}


}
