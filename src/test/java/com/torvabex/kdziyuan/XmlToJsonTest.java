package com.torvabex.kdziyuan;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import fr.arnaudguyon.xmltojson.XmlToJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlToJsonTest {
    private static final String VIDEO = "<video><last>2019-12-01 10:20:00</last><id>101</id><name><![CDATA[长夜 将尽]]></name><note></note></video>";

    private static JSONObject list(int count, String videos) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"5.1\"><list page=\"1\" recordcount=\"" + count + "\">" + videos + "</list></rss>";
        return JSON.parseObject(new XmlToJson.Builder(xml).build().toString()).getJSONObject("rss").getJSONObject("list");
    }

    @Test
    public void oneVideoBecomesAnObjectWithAttributesAndCdataText() {
        JSONObject list = list(1, VIDEO);
        assertEquals(1, list.getIntValue("recordcount"));
        JSONObject video = list.getJSONObject("video");
        assertEquals("长夜 将尽", video.getString("name"));
        assertEquals("101", video.getString("id"));
        assertEquals("2019-12-01 10:20:00", video.getString("last"));
        assertEquals("", video.getString("note"));
    }

    @Test
    public void severalVideosBecomeAnArrayInDocumentOrder() {
        JSONObject list = list(2, VIDEO + VIDEO.replace("101", "102"));
        assertEquals(2, list.getJSONArray("video").size());
        assertEquals("102", list.getJSONArray("video").getJSONObject(1).getString("id"));
    }
}
