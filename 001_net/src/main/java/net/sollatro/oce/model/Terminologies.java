/*
 * Each constant registers a text option named by getOption, such as --sdtm-ct; getDictionaryName
 * keys the download and names its folder under config/data.
 */
package net.sollatro.oce.model;

/**
 * The CDISC controlled terminologies, each with the name its dictionary has in the configuration and
 * the CLI option that gives its version.
 */
public enum Terminologies {
	SDTM("CDISC/SDTM", "sdtm-ct"),
	SEND("CDISC/SEND", "send-ct"),
	ADAM("CDISC/ADaM", "adam-ct"),
	DEFINE_XML("CDISC/Define-XML", "define-xml-ct");

	private final String dictionaryName;
	private final String option;

	Terminologies(String dictionaryName, String option) {
		this.dictionaryName = dictionaryName;
		this.option = option;
	}

	public String getDictionaryName() {
		return dictionaryName;
	}

	public String getOption() {
		return option;
	}
}
