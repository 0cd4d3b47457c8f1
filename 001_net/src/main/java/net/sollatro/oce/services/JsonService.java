/*
 * Holds one configured Jackson mapper. It reads the configuration file as a tree, turns that tree
 * into typed objects and writes responses as indented JSON.
 */
package net.sollatro.oce.services;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import net.sollatro.oce.model.DefineVersion;
import net.sollatro.oce.model.support.CharsetDeserializer;
import net.sollatro.oce.model.support.DefineVersionDeserializer;

/**
 * Reads the process configuration and writes responses, as JSON.
 */
public class JsonService {
	/**
	 * Charset and DefineVersion are read through the custom deserializers. Charset and File are
	 * written as their toString(), so a File comes out as its path string. Objects with no
	 * properties are written as {} instead of failing.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.registerModule(new SimpleModule()
					.addDeserializer(Charset.class, new CharsetDeserializer())
					.addDeserializer(DefineVersion.class, new DefineVersionDeserializer())
					.addSerializer(Charset.class, ToStringSerializer.instance)
					.addSerializer(File.class, ToStringSerializer.instance))
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
			.enable(SerializationFeature.INDENT_OUTPUT);

	public JsonNode read(File file) throws IOException {
		return mapper.readTree(file);
	}

	/**
	 * @return the JSON value as the given type
	 */
	public <T> T convert(JsonNode node, Type type) {
		// constructType takes a reflective Type, so a generic target such as a parameterized List
		// keeps its element type.
		JavaType javaType = mapper.constructType(type);
		return mapper.convertValue(node, javaType);
	}

	public String toJson(Object value) {
		try {
			return mapper.writeValueAsString(value);
		} catch (IOException e) {
			// Jackson's write errors are checked IOExceptions, and here they are rethrown
			// unchecked.
			throw new IllegalStateException("Failed to write JSON", e);
		}
	}
}
