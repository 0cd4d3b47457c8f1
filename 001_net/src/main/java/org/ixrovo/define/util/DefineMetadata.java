/*
 * Base for version-specific Define metadata. It holds settable Namespaces, Standards and Prefixes
 * objects, which are inner classes tied to an enclosing metadata, along with tables of fixed
 * constants. Each getter whose object was never set returns a new fallback with "" for the
 * version-specific values. getDefineVersion detects a Define file's version from a stream in two
 * passes. It first scans text lines for a DefineVersion attribute, then rewinds the stream and, if
 * needed, parses it as XML to compare the "def" namespace with the V1 and V2 URIs.
 */
package org.ixrovo.define.util;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Superclass for version-specific metadata
 */
public abstract class DefineMetadata {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(DefineMetadata.class);
	private Namespaces namespaces;
	private Standards standards;
	private Prefixes prefixes;
	private Classes classes = new Classes();

	public abstract String getVersion();
	
	public Namespaces getNamespaces(){
		// The fallback is built again on every call and is never stored. Its xpathNamespaces
		// returns null instead of the seven-entry map the base method builds.
		if(namespaces == null)
			return new Namespaces() {
				@Override
				public String odmVersion() {return "";}
				@Override
				public String odmURI() {return "";}
				@Override
				public String defURI() {return "";}
				@Override
				public String xmlnsURI() {return "";}
				@Override
				public String armURI() {return "";}
				@Override
				public Map<String, String> xpathNamespaces() {return null;}
			};
		return namespaces;
	}
	
	public Standards getStandards(){
		// The fallback names all three standards "", so standardToVersions on it would keep only
		// one entry: the ADaM list, because later puts overwrite earlier ones.
		if(standards == null)
			return new Standards(){
				@Override
				public String sdtm() {return "";}
				@Override
				public String send() {return "";}
				@Override
				public String adam() {return "";}
			};
		return standards;
	}
	
	public Prefixes getPrefixes(){
		if(prefixes == null)
			return new Prefixes(){
				@Override
				public String valuelist() {return "";}
			};
		return prefixes;
	}
	
	public Classes getClasses(){
		return classes;
	}
	
	public void setNamespaces(Namespaces namespaces){ this.namespaces = namespaces;}
	public void setStandards(Standards standards){ this.standards = standards;}
	public void setPrefixes(Prefixes prefixes) {this.prefixes = prefixes;}
	
	/**
	 * These strings are what getDefineVersion returns, and MISSING means neither pass found a
	 * recognized version.
	 */
	public class Versions{
		public static final String TWO = "2.0.0";
		public static final String ONE = "1.0.0";
		public static final String MISSING = "-1";
	}
	
	/**
	 * Prefixes and URIs shared by every version are fixed here, and subclasses supply the ODM
	 * version and the ODM, def and xmlns URIs.
	 */
	public abstract class Namespaces{
		public String xmlPrefix(){return "xml";}
		public String xmlURI(){return "http://www.w3.org/XML/1998/namespace";}
		public String armPrefix(){return "arm";}
		public String xsiURI(){return "http://www.w3.org/2001/XMLSchema-instance";}
		public String xlinkURI(){return "http://www.w3.org/1999/xlink";}
		public String defPrefix(){return "def";}
		public String odmPrefix(){return "odm";}
		public String xmlnsPrefix(){return "xmlns";}
		public String xlinkPrefix(){return "xlink";}
		public String xsiPrefix(){return "xsi";}
		public String valPrefix(){return "val";}
		public String valURI(){return "http://www.ixrovo.org/schema/validator";}
		public String nciodmPrefix(){return "nciodm";}
		public String nciodmURI(){return "http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC";}
		public String armURI(){return "http://www.cdisc.org/ns/arm/v1.0";}
		public abstract String odmVersion();
		public abstract String odmURI();
		public abstract String defURI();
		public abstract String xmlnsURI();
		/**
		 * Builds a new map on each call with seven entries: xmlns, xml, odm, def, xsi, arm and
		 * nciodm. The val and xlink bindings are not included. Binding odm lets "odm:"-prefixed
		 * steps match ODM elements.
		 */
		public Map<String, String> xpathNamespaces(){
			Map<String, String> tmp = new HashMap<String, String>();
			tmp.put(xmlnsPrefix(), xmlnsURI());
			tmp.put(xmlPrefix(), xmlURI());
			tmp.put(odmPrefix(), odmURI());
			tmp.put(defPrefix(), defURI());
			tmp.put(xsiPrefix(), xsiURI());
			tmp.put(armPrefix(), armURI());
			tmp.put(nciodmPrefix(), nciodmURI());
			return tmp;
		}
	}
	
	public abstract class Standards{
		public abstract String sdtm();
		public abstract String send();
		public abstract String adam();
		/**
		 * Maps each standard name to its accepted versions, for example the sdtm() name to 3.1.1,
		 * 3.1.2, 3.1.3 and 3.2. The lists come from Arrays.asList, so their size is fixed.
		 */
		public Map<String, List<String>> standardToVersions(){
			Map<String, List<String>> tmp = new HashMap<String, List<String>>();
			tmp.put(sdtm(),Arrays.asList("3.1.1", "3.1.2", "3.1.3", "3.2"));
			tmp.put(send(),Arrays.asList("3.0", "3.1"));
			tmp.put(adam(),Arrays.asList("1.0", "1.1"));
			return tmp;
		}
	}
	
	/**
	 * OID prefixes by element kind, such as "IG." for item groups, where only the value list
	 * prefix varies by version.
	 */
	public abstract class Prefixes{
		public String metaDataVersion(){return "MDV.";}
		public String leaf(){return "LF.";}
		public String codelist(){return "CL.";}
		public String whereClause(){return "WC.";}
		public String itemGroup(){return "IG.";}
		public String item(){return "IT.";}
		public String method(){return "MT.";}
		public String comment(){return "COM.";}
		public abstract String valuelist();
		public String analysisResult(){return "AR.";}
		public String resultDisplay(){return "RD.";}
	}
	
	public static class Attributes{
		public static final String ORIGIN = "Origin";
		public static final String NAME = "Name";
		public static final String OID = "OID";
	}

	public static class DataTypes{
		public static final String FLOAT = "float";
		public static final String INTEGER = "integer";
		public static final String TEXT = "text";
		public static final String DATE = "datetime";
	}

	public static class Origins{
		public static final String PREDECESSOR = "Predecessor";
		public static final String CRF = "CRF";
		public static final String DERIVED = "Derived";
		public static final String ASSIGNED = "Assigned";
		public static final String PROTOCOL = "Protocol";
	}

	public static class Dictionaries{
		public static final String MEDDRA = "MedDRA";
	}

	public static class Categories{
		public static final String FINDINGS = "FINDINGS";
		public static final String EVENTS = "EVENTS";
		public static final String INTERVENTIONS = "INTERVENTIONS";
	}

	/**
	 * adam() returns a new unmodifiable list of the seven ADaM class names, and sdtm() returns one
	 * of the eight SDTM class names.
	 */
	public class Classes{
		public static final String ADAM_OTHER = "ADAM OTHER";
		public static final String BASIC_DATA_STRUCTURE = "BASIC DATA STRUCTURE";
		public static final String INTEGRATED_BASIC_DATA_STRUCTURE = "INTEGRATED BASIC DATA STRUCTURE";
		public static final String OCCURRENCE_DATA_STRUCTURE = "OCCURRENCE DATA STRUCTURE";
		public static final String INTEGRATED_OCCURRENCE_DATA_STRUCTURE = "INTEGRATED OCCURRENCE DATA STRUCTURE";
		public static final String SUBJECT_LEVEL_ANALYSIS_DATASET = "SUBJECT LEVEL ANALYSIS DATASET";
		public static final String INTEGRATED_SUBJECT_LEVEL = "INTEGRATED SUBJECT LEVEL";
		
		public static final String EVENTS = "EVENTS";
		public static final String FINDINGS = "FINDINGS";
		public static final String FINDINGS_ABOUT = "FINDINGS ABOUT";
		public static final String INTERVENTIONS = "INTERVENTIONS";
		public static final String RELATIONSHIP = "RELATIONSHIP";
		public static final String SPECIAL_PURPOSE = "SPECIAL PURPOSE";
		public static final String STUDY_REFERENCE = "STUDY REFERENCE";
		public static final String TRIAL_DESIGN = "TRIAL DESIGN";

		public List<String> adam(){
			return Collections.unmodifiableList(Lists.newArrayList(ADAM_OTHER, BASIC_DATA_STRUCTURE, INTEGRATED_BASIC_DATA_STRUCTURE, OCCURRENCE_DATA_STRUCTURE, INTEGRATED_OCCURRENCE_DATA_STRUCTURE, SUBJECT_LEVEL_ANALYSIS_DATASET, INTEGRATED_SUBJECT_LEVEL));
		}
		public List<String> sdtm(){
			return Collections.unmodifiableList(Lists.newArrayList(EVENTS, FINDINGS, FINDINGS_ABOUT, INTERVENTIONS, RELATIONSHIP, SPECIAL_PURPOSE, STUDY_REFERENCE, TRIAL_DESIGN));
		}
	}
	
	/**
	 * The leading colon lets this match the attribute under any namespace prefix, for example
	 * def:DefineVersion="2.0.0".
	 */
	private static final String ODM_VERSION_PREFIX = ":DefineVersion=\"";

	/**
	 * @param stream
	 *            the stream to be parsed
	 * @return the version of the define at hand
	 */
	public String getDefineVersion(InputStream stream) {
		// The attribute pass wraps the stream in a BufferedReader that may read past the match, so
		// the stream is reset before the namespace pass. The caller must support reset and have
		// set a mark that covers the bytes read, or the IOException becomes a RuntimeException.
		String version = getDefineVersionFromXMLByAttribute(stream);
		if (version.equals(Versions.MISSING)) {
			try {
				stream.reset();
				version = getDefineVersionFromXMLByNameSpace(stream);
			} catch (IOException e) {
				throw new RuntimeException("Stream could not be reset", e);
			}
		}
		return version;
	}

	/**
	 * @param stream
	 *            to be examined
	 * @return String version id if the version is specified by attribute, -1 if
	 *         it could not be found by this method
	 */
	private static String getDefineVersionFromXMLByAttribute(InputStream stream) {
		String versionPrefix = ODM_VERSION_PREFIX;

		String line;
		String version;
		int index;
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			// Only the first line with the prefix is used. A value other than 1.0.0 or 2.0.0, such
			// as 2.1.0, returns MISSING without reading further and then falls through to the
			// namespace pass.
			while ((line = reader.readLine()) != null) {
				// Find the version info
				index = line.indexOf(versionPrefix);
				if (index != -1) {
					version = parseVersionAttribute(reader, versionPrefix,
							index, line);
					return version.equals(Versions.ONE) ? Versions.ONE : version.equals(Versions.TWO) ? Versions.TWO : Versions.MISSING;
				}
			}
		} catch (IOException ex) {
			// A read failure is logged and treated the same as not finding the attribute.
			LOGGER.error(
					"Unable to read file '{}' due to unexpected IOException",
					stream.toString());
		}

		return Versions.MISSING;
	}

	/**
	 * @param reader
	 *            in which to search as it holds subsequent lines
	 * @param versionPrefix
	 *            the text preceding the version value
	 * @param index
	 *            where the version prefix is found
	 * @param line
	 *            to be searched
	 * @return the parsed version attribute
	 * @throws IOException
	 *             if the next line cannot be read
	 */
	private static String parseVersionAttribute(BufferedReader reader,
			String versionPrefix, int index, String line) throws IOException {
		try {
			// parseLine throws StringIndexOutOfBoundsException when the closing quote is not on
			// this line, because indexOf returns -1 as the substring end.
			return parseLine(versionPrefix, index, line);
		} catch (StringIndexOutOfBoundsException e) {
			// the version attribute likely overlaps to the next line
			// try to fix this by appending the next line
			String next = reader.readLine();
			// Joins the next line, cleans the result and searches again, recursing until a closing
			// quote turns up. For example, `def:DefineVersion="2.0` followed by `.0"` gives
			// "2.0.0". A blank next line, or the end of the stream, gives MISSING.
			if (!StringUtils.isBlank(next)) {
				line += next;
				line = cleanAttribute(line);
				index = line.indexOf(versionPrefix);
				return parseVersionAttribute(reader, versionPrefix, index, line);
			} else
				return Versions.MISSING;
		}
	}

	/**
	 * Removes every CR, LF and tab, then trims, so "\t2.0.0 \n" becomes "2.0.0". A null argument
	 * fails at replaceAll.
	 */
	public static String cleanAttribute(String attribute) {
		return StringUtils.defaultString(
				attribute.replaceAll("[\r\n\t]", "") // remove line breaks and tabs
				.trim()); // remove surrounding whitespace
	}

	/**
	 * Takes the text from the end of the prefix up to the next quote and trims it, so
	 * `def:DefineVersion=" 2.0.0 "` yields "2.0.0".
	 */
	private static String parseLine(String versionPrefix, int index, String line) {
		return StringUtils
				.defaultString(
						line.substring(
								index + versionPrefix.length(),
								line.indexOf("\"", index
										+ versionPrefix.length())))
				.trim();
	}

	/**
	 * @param inputStream
	 *            the stream to be parsed for the namespace
	 * @return the version found by the namespace
	 */
	private String getDefineVersionFromXMLByNameSpace(InputStream inputStream) {
		try {
			SAXReader reader = new SAXReader();
			try {
				// These features stop the reader from fetching external entities and external
				// DTDs. A parser that lacks them logs a warning and parsing goes on.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				LOGGER.warn("Could not disable external entity resolution.", e);
			}
			Document define = reader.read(inputStream);
			Element rootElement = define.getRootElement();
			// A root element with no "def" binding becomes NO_NAMESPACE, so getStringValue always
			// has an object to call.
			Namespace defNamespace = ObjectUtils.defaultIfNull(
					rootElement.getNamespaceForPrefix(getNamespaces().defPrefix()),
					Namespace.NO_NAMESPACE);
			String namespace = defNamespace.getStringValue();

			// Only the V2 and V1 def URIs are recognized, V2 first. Any other URI, or a parse
			// failure, returns MISSING.
			if (new DefineV2Metadata().getNamespaces().defURI().equals(namespace))
				return Versions.TWO;
			else if (new DefineV1Metadata().getNamespaces().defURI().equals(namespace))
				return Versions.ONE;
		} catch (DocumentException e) {
			LOGGER.error("Could not load define into a Document with exception.", e);
		}
		return Versions.MISSING;
	}
	
	/**
	 * Matches only the exact upper-case names FINDINGS, EVENTS and INTERVENTIONS, and null returns
	 * false.
	 */
	public static boolean validClassForSplitDataset(String clazz){
		return Arrays.asList(Categories.FINDINGS, Categories.EVENTS, Categories.INTERVENTIONS).contains(clazz);
	}
}
