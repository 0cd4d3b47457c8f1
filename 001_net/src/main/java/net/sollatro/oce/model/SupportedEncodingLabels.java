package net.sollatro.oce.model;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum SupportedEncodingLabels {
	UTF8("UTF-8"),
	EUCCN("EUC-CN"),
	/**
	 * Constants without a label use their constant name, so GBK's label is "GBK".
	 */
	GB2312,
	GBK,
	MS936,
	CP936,
	GB18030,
	Big5,
	Latin1,
	ISO88591("ISO-8859-1");

	private final String label;

	/**
	 * Instantiates {@link SupportedEncodingLabels} with the label the same as the name.
	 */
	SupportedEncodingLabels() {
		this.label = this.name();
	}

	/**
	 * Instantiates {@link SupportedEncodingLabels} with the given label.
	 *
	 * @param value Label of enum value.
	 */
	SupportedEncodingLabels(String value) {
		this.label = value;
	}

	/**
	 * Gets the Label.
	 *
	 * @return Label of enum value.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Gets the encoding whose label matches the value, ignoring case.
	 *
	 * @param value Label of enum value.
	 * @return An Optional.
	 */
	public static Optional<SupportedEncodingLabels> ofLabel(String value) {
		// The match ignores case: "utf-8" matches UTF8, but "UTF8" does not, since its label is
		// "UTF-8". Null yields an empty Optional.
		return Stream.of(SupportedEncodingLabels.values())
				.filter(encodings -> encodings.getLabel().equalsIgnoreCase(value))
				.findFirst();
	}

	/**
	 * Gets the values as string joined by comma.
	 *
	 * @return A comma delimited string of all the encoding labels.
	 */
	public static String valuesToString() {
		// There is no space after the commas: "UTF-8,EUC-CN,GB2312,...".
		return Stream.of(SupportedEncodingLabels.values())
				.map(SupportedEncodingLabels::getLabel)
				.collect(Collectors.joining(","));
	}
}
