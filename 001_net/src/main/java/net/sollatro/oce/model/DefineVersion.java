package net.sollatro.oce.model;

import java.util.Arrays;
import java.util.stream.Collectors;

public enum DefineVersion {
	DEFINE_20("Define-XML 2.0", "2.0"),
	DEFINE_21("Define-XML 2.1", "2.1");

	private final String name;
	private final String versionLabel;

	/**
	 * Constructs a new DefineVersion.
	 *
	 * @param name       Name of the define version.
	 * @param versionLabel Value of the define version
	 */
	DefineVersion(String name, String versionLabel) {
		this.name = name;
		this.versionLabel = versionLabel;
	}

	/**
	 * Gets the name of the DefineVersion.
	 *
	 * @return Name of the define version.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value of the DefineVersion.
	 *
	 * @return Value of the define version.
	 */
	public String getVersionLabel() {
		return versionLabel;
	}

	/**
	 * @see #getName()
	 * @inheritDoc
	 */
	@Override
	public String toString() {
		// Printing gives the display name, for example "Define-XML 2.1". valueOf still needs the
		// constant name DEFINE_21.
		return this.getName();
	}

	/**
	 * Finds the DefineVersion by versionLabel.
	 *
	 * @param versionLabel The version label.
	 * @return The DefineVersion, or null if none matches.
	 */
	public static DefineVersion parse(String versionLabel) {
		for (DefineVersion type : values()) {
			// This is an exact, case-sensitive match: "2.1" finds DEFINE_21, while "2.10" or null
			// finds nothing.
			if (type.getVersionLabel().equals(versionLabel)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Gets the values as a string used by the CLI.
	 *
	 * @return Values as a string.
	 */
	public static String getCLIValues() {
		// Labels are joined in declaration order: "2.0, 2.1".
		return Arrays.stream(DefineVersion.values()).map(DefineVersion::getVersionLabel).collect(Collectors.joining(", "));
	}
}
