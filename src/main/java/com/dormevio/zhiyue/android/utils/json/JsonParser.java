/*
 * Turns JSON text into typed Java values with Jackson: lists backed by ArrayList, maps backed by
 * TreeMap, and single objects. Each kind has a static form that takes an ObjectMapper, a static
 * "Ex" form that uses the shared mapper from JsonObjectMapper, and an instance form that uses the
 * mapper captured at construction. Parse failures and rejected input are reported as
 * DataParserException. The two org.json helpers instead return null on bad input.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * jackson 版本
 */
public class JsonParser {

	/**
	 * Thrown by getValue for any input it rejects, including non-empty text that does not begin
	 * with "{".
	 */
	public static final String EMPTY_CONTENT_MSG = "content is empty";

	/**
	 * Fixed at construction; every instance method passes it to the matching static method.
	 */
	final ObjectMapper objectMapper;

	public JsonParser() {
		objectMapper = JsonObjectMapper.getObjectMapper();
	}

	public static <T> List<T> getArrayEx(String content, Class<T> type)
			throws DataParserException {
		return getArray(JsonObjectMapper.getObjectMapper(), content, type);
	}

	/**
	 * Builds an ArrayList<type> JavaType so Jackson knows the element class despite erasure; null
	 * or empty content falls through to the final throw.
	 */
	public static <T> List<T> getArray(ObjectMapper objectMapper,
			String content, Class<T> type) throws DataParserException {
		try {
			if (content != null && content.length() > 0) {
				JavaType javaType = TypeFactory.defaultInstance()
						.constructCollectionType(ArrayList.class, type);

				return objectMapper.readValue(content, javaType);
			}
		} catch (IOException e) {
			throw new DataParserException("get array from " + content);
		} catch (Throwable e) {
			throw new DataParserException("parser json failed : "
					+ e.getMessage());
		}
		// Reached only for null or empty content, which gives the same message as an IOException.
		throw new DataParserException("get array from " + content);
	}

	public <T> List<T> getArray(String content, Class<T> type)
			throws DataParserException {
		return getArray(objectMapper, content, type);
	}

	public <T, V> Map<T, V> getMap(String content, Class<T> type,
			Class<V> valueType) throws DataParserException {
		return getMap(objectMapper, content, type, valueType);
	}

	public static <T, V> Map<T, V> getMapEx(String content, Class<T> type,
			Class<V> valueType) throws DataParserException {
		return getMap(JsonObjectMapper.getObjectMapper(), content, type,
				valueType);
	}

	/**
	 * Keys land in a TreeMap, so iteration follows the keys' sorted order rather than the order in
	 * the JSON text.
	 */
	public static <T, V> Map<T, V> getMap(ObjectMapper objectMapper,
			String content, Class<T> type, Class<V> valueType)
			throws DataParserException {
		try {
			if (content != null && content.length() > 0) {

				JavaType javaType = TypeFactory.defaultInstance()
						.constructMapType(TreeMap.class, type, valueType);

				return objectMapper.readValue(content, javaType);
			}
		} catch (IOException e) {
			throw new DataParserException("get map from " + content);
		} catch (Throwable e) {
			throw new DataParserException("parser json failed : "
					+ e.getMessage());
		}
		throw new DataParserException("get map from " + content);
	}

	public static <T> T getValueEx(String content, Class<T> type)
			throws DataParserException {
		return getValue(JsonObjectMapper.getObjectMapper(), content, type);
	}

	public static <T> T getValue(ObjectMapper objectMapper, String content,
			Class<T> type) throws DataParserException {
		try {
			// Only object JSON passes: "[1,2]" or " {..." with a leading space skips parsing and
			// ends at the "content is empty" throw.
			if (content != null && content.length() > 0
					&& content.startsWith("{")) {
				return objectMapper.readValue(content, type);
			}
		} catch (Exception e) {
			throw new DataParserException("parser json failed : "
					+ e.getMessage());
		} catch (Throwable e) {
			throw new DataParserException("parser json failed : "
					+ e.getMessage());
		}
		throw new DataParserException(EMPTY_CONTENT_MSG);
	}

	public <T> T getValue(String content, Class<T> type)
			throws DataParserException {
		return getValue(objectMapper, content, type);
	}

	/**
	 * Returns null for null, empty or malformed text; the parse error is only printed, so callers
	 * must null-check.
	 */
	public JSONObject toJsonObject(String content) {
		if (content != null && content.length() > 0) {
			try {
				return new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same null contract as toJsonObject, for array text.
	 */
	public JSONArray toJsonArray(String content) {
		if (content != null && content.length() > 0) {
			try {
				return new JSONArray(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
