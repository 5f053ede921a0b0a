/* Stand-in for XmlToJson (fr.arnaudguyon.xmltojsonlib.XmlToJson): written from this app's callers.
   Elements become objects, repeated sibling elements arrays, attributes fields, text/CDATA values
   (text only -> string; with attributes or children -> "content" field). */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static Object element(XmlPullParser p) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < p.getAttributeCount(); i++) {
            o.put(p.getAttributeName(i), p.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = p.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                String name = p.getName();
                Object child = element(p);
                Object old = o.opt(name);
                if (old == null) {
                    o.put(name, child);
                } else if (old instanceof JSONArray) {
                    ((JSONArray) old).put(child);
                } else {
                    o.put(name, new JSONArray().put(old).put(child));
                }
            } else if (type == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new IllegalStateException("unclosed element");
            }
        }
        String s = text.toString().trim();
        if (o.length() == 0) {
            return s;
        }
        if (s.length() > 0) {
            o.put("content", s);
        }
        return o;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        /**
         * Empty or unparsable input makes build() return null here, whereas the library's build()
         * still returns an XmlToJson whose toJson() and toString() give null.
         */
        public XmlToJson build() {
            try {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(new StringReader(xml));
                int type;
                while ((type = p.next()) != XmlPullParser.START_TAG) {
                    if (type == XmlPullParser.END_DOCUMENT) {
                        return null;
                    }
                }
                String name = p.getName();
                return new XmlToJson(new JSONObject().put(name, element(p)));
            } catch (Exception e) {
                return null;
            }
        }
    }
}
