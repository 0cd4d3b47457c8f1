/*
 * Turns a command-line option value into a Charset for joptsimple, accepting only labels listed in
 * SupportedEncodingLabels.
 */
package net.sollatro.oce.model;

import java.nio.charset.Charset;

import joptsimple.ValueConverter;

import net.sollatro.oce.exceptions.CLIException;
import net.sollatro.oce.exceptions.ValidationExceptions;
import net.sollatro.oce.utils.Constants;

public class CharsetConverter implements ValueConverter<Charset> {

	/**
	 * Converts String into a Charset.
	 *
	 * @param value {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	@Override
	public Charset convert(String value) {
		// Labels match without regard to case, so "utf-8" matches UTF8. A label with an entry in
		// Constants.OVERRIDDEN_ENCODINGS yields that entry, and any other matched label yields
		// Charset.forName of the raw value. An unmatched label throws CLIException listing every
		// supported label.
		return SupportedEncodingLabels.ofLabel(value)
				.map(supportedEncodingLabel -> Constants.OVERRIDDEN_ENCODINGS.getOrDefault(
						supportedEncodingLabel,
						Charset.forName(value)
				))
				.orElseThrow(() -> new CLIException(
						ValidationExceptions.INVALID_ENCODING,
						String.format("Encoding must be one of %s.", SupportedEncodingLabels.valuesToString())
				));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<? extends Charset> valueType() {
		return Charset.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String valuePattern() {
		// Null means no value pattern is supplied for this option.
		return null;
	}
}
