/*
 * Checks JsonParser's static getValueEx, getArrayEx and getMapEx on good and bad text, and the
 * instance toJsonObject and toJsonArray on bad text. Failures from the static methods must arrive
 * as DataParserException with a known message prefix, which assertMessage checks.
 */
package com.dormevio.zhiyue.android.utils.json;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonParserTest {

	@Test
	public void readsObjectsListsAndMaps() throws Exception {
		// The unknown "extra" field must be skipped rather than fail the parse.
		ImageInfo info = JsonParser.getValueEx("{\"imageId\":\"i1\",\"width\":4,\"extra\":1}", ImageInfo.class);
		assertEquals("i1", info.getImageId());
		assertEquals(4, info.getWidth());
		List<ImageInfo> list = JsonParser.getArrayEx("[{\"imageId\":\"a\"},{\"imageId\":\"b\"}]", ImageInfo.class);
		assertEquals("b", list.get(1).getImageId());
		Map<String, Integer> map = JsonParser.getMapEx("{\"b\":2,\"a\":1}", String.class, Integer.class);
		// Keys were given as b then a but are expected back in sorted order.
		assertEquals("[a, b]", map.keySet().toString());
		assertEquals(Integer.valueOf(2), map.get("b"));
	}

	@Test
	public void badContentGivesDataParserException() {
		assertMessage(JsonParser.EMPTY_CONTENT_MSG, () -> JsonParser.getValueEx("  ", ImageInfo.class));
		// A JSON array where an object is wanted gets the same message as blank text, not a parse
		// failure.
		assertMessage(JsonParser.EMPTY_CONTENT_MSG, () -> JsonParser.getValueEx("[1]", ImageInfo.class));
		assertMessage("parser json failed : ", () -> JsonParser.getValueEx("{bad", ImageInfo.class));
		// The array and map messages end with the input itself, so null prints as "null" and empty
		// text leaves the bare prefix.
		assertMessage("get array from null", () -> JsonParser.getArrayEx(null, ImageInfo.class));
		assertMessage("get array from {x", () -> JsonParser.getArrayEx("{x", ImageInfo.class));
		assertMessage("get map from ", () -> JsonParser.getMapEx("", String.class, String.class));
	}

	@Test
	public void jsonObjectAndArrayAreNullOnBadText() {
		JsonParser parser = new JsonParser();
		assertNull(parser.toJsonObject("{bad"));
		assertNull(parser.toJsonArray(""));
		assertEquals(1, parser.toJsonArray("[{}]").length());
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only when the call throws DataParserException whose message starts with prefix; a
	 * normal return or any other exception fails the test.
	 */
	private static void assertMessage(String prefix, Call call) {
		try {
			call.run();
			fail("no exception");
		} catch (DataParserException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(prefix));
		} catch (Exception e) {
			fail(e.toString());
		}
	}
}
