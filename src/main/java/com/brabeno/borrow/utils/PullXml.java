/*
 * Writes BFCode entries to XML and reads one back, using the platform pull parser and serializer.
 * save emits a crs root holding code, msg and sign elements for each entry. getPersons walks the
 * parser events, creating the BFCode at the crs start tag and filling its fields from those three
 * elements.
 */
package com.brabeno.borrow.utils;

import android.util.Xml;

import com.brabeno.borrow.bean.BFCode;

import java.io.InputStream;
import java.io.Writer;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullXml {

	public static void save(List<BFCode> persons, Writer writer)
			throws Throwable {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "crs");
		for (BFCode person : persons) {

			serializer.startTag(null, "code");
			serializer.text(person.getCode());
			serializer.endTag(null, "code");

			serializer.startTag(null, "msg");
			serializer.text(person.getMsg());
			serializer.endTag(null, "msg");

			serializer.startTag(null, "sign");
			serializer.text(person.getSign().toString());
			serializer.endTag(null, "sign");
		}
		serializer.endTag(null, "crs");
		serializer.endDocument();
		writer.flush();
		// The writer is closed here, so the caller hands it over and cannot write to it
		// afterwards.
		writer.close();
	}

	public static BFCode getPersons(InputStream inStream) throws Throwable {
		BFCode person = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				new BFCode();
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("crs".equals(name)) {
					// Elements before a crs tag are skipped while person is null. When several
					// entries sit under crs, each later code, msg or sign overwrites the same
					// object, so the last entry's values are returned. Null is returned if no crs
					// tag appears.
					person = new BFCode();
				}
				if (person != null) {
					if ("code".equals(name)) {
						person.setCode(parser.nextText());
					}

					if ("msg".equals(name)) {
						person.setMsg(parser.nextText());
					}

					if ("sign".equals(name)) {
						person.setSign(parser.nextText());
					}

				}
				break;
			case XmlPullParser.END_TAG:
				if ("crs".equals(parser.getName())) {

				}
				break;
			}
			eventType = parser.next();
		}
		return person;
	}
}
