/*
 * Declares the read-only view of parsed command-line settings. Most accessors return a typed Input
 * wrapper around a project, source, standard, output or flag value, while enterprise and delimited
 * settings come back as grouped objects. A few calls, report, help, trace and serialize, return
 * plain values or nothing.
 */
package net.sollatro.oce.model.input;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import net.sollatro.drawsome.cdisc.Dictionaries;
import net.sollatro.oce.model.DefineVersion;
import net.sollatro.oce.model.FormatType;
import net.sollatro.oce.model.ReportType;
import net.sollatro.oce.model.StandardFamily;
import net.sollatro.oce.model.StandardType;
import net.sollatro.oce.model.Terminologies;

public interface CliParameters {

	Input<String> getProject();

	Input<String> getStudy();

	Input<String> getDataPackage();

	Input<String> getGroup();

	Input<Boolean> getSourceCleanup();

	Input<File> getProcessConfig();

	Input<File> getEngineFolder();

	Input<List<String>> getSources();

	/**
	 * Overload of the unfiltered getSources that takes a StandardFamily, so callers can ask for
	 * the sources of one family.
	 */
	Input<List<String>> getSources(StandardFamily standardFamily);

	Input<File> getDefineFile();

	Input<FormatType> getSourceFormat();

	Input<StandardType> getStandard();

	Input<String> getStandardVersion();

	Input<String> getRuleFilter();

	/**
	 * Keyed lookup returning one value per Terminologies constant passed in.
	 */
	Input<String> getTerminology(Terminologies terminology);

	/**
	 * Keyed lookup returning one value per Dictionaries constant passed in.
	 */
	Input<String> getDictionary(Dictionaries dictionary);

	Input<String> getReport();

	Input<Integer> getReportCutoff();

	/**
	 * Returns a grouped EnterpriseInfo object rather than a single Input.
	 */
	EnterpriseInfo getEnterpriseInfo();

	Input<String> getOutput();

	Input<FormatType> getOutputFormat();

	Input<Integer> getNumberOfThreads();

	Input<String> getEngineVersion();

	Input<Charset> getEncoding();

	Input<DefineVersion> getDefineVersion();

	Input<Boolean> isGenerateRuleMetrics();

	Input<Boolean> isUseEnhancedSas();

	Input<Boolean> isAutoDisplayDomainKeys();

	/**
	 * Returns a grouped DelimitedInfo object rather than a single Input.
	 */
	DelimitedInfo getDelimitedInfo();

	Input<Boolean> forceEnterprise();

	Input<Boolean> isUpload();

	/**
	 * Returns a plain String, unlike getReport, which wraps its value in Input.
	 */
	String report();

	Input<Boolean> listConfiguration();

	Input<Boolean> downloadConfig();

	Input<ReportType> getReportType();

	/**
	 * Plain boolean with no Input wrapper, unlike the other flags.
	 */
	boolean help();

	void trace();

	Input<Boolean> isClean();

	Input<Boolean> isOnline();

	Input<String> getUserId();

	Input<String> getAnonymousId();

	Input<String> getApplicationVersion();

	/**
	 * Returns the parameters as one String.
	 */
	String serialize();
}
