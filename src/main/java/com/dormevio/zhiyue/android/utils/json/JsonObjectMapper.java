package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The one shared, configured mapper: unknown properties are ignored, and fields are read and
 * written directly, so a bean needs only the getters its callers use.
 */
public class JsonObjectMapper {

	/**
	 * Jackson mappers are thread-safe once configured, so every caller shares this one. With
	 * FAIL_ON_EMPTY_BEANS off, a bean with no properties writes as {}.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
