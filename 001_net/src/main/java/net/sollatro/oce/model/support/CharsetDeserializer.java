package net.sollatro.oce.model.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.nio.charset.Charset;

public class CharsetDeserializer extends JsonDeserializer<Charset> {

	/**
	 * Deserializes the JSON parsed content from JsonParser to a Charset.
	 *
	 * @param parser JSON parsed content.
	 * @param context The deserialization context.
	 * @return The Charset.
	 * @throws IOException When it fails deserializing.
	 * @throws JsonProcessingException When it encounters invalid JSON.
	 */
	@Override
	public Charset deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException {
		// Any name the JVM knows is accepted here, with no SupportedEncodingLabels check and none
		// of CharsetConverter's overrides. Unknown names make Charset.forName throw.
		return Charset.forName(parser.getValueAsString());
	}
}
