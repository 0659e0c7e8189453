/*
 * Serializes any object with the shared mapper and turns every failure into a
 * JsonFormaterException that carries only the cause's message.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;

public class JsonWriter {

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (Exception e) {
			throw new JsonFormaterException("write json failed : " + e.getMessage());
		}
	}
}
