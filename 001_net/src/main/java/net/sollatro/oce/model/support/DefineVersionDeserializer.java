package net.sollatro.oce.model.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import net.sollatro.oce.model.DefineVersion;

public class DefineVersionDeserializer extends JsonDeserializer<DefineVersion> {

	/**
	 * Deserializes the JSON parsed content from JsonParser to DefineVersion.
	 *
	 * @param jsonParser JSON parsed content.
	 * @param deserializationContext The deserialization context.
	 * @return {@inheritDoc}
	 * @throws IOException When it fails deserializing.
	 */
	@Override
	public DefineVersion deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
		// An unknown or missing label deserializes to null rather than failing, because parse
		// returns null when no version matches.
		return DefineVersion.parse(jsonParser.getValueAsString());
	}
}
