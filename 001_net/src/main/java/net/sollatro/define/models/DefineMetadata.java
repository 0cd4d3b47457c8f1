package net.sollatro.define.models;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

import net.sollatro.drawsome.models.Version;

/**
 * Defines constants in relation to the various metadata associated with the different versions of the Define-XML
 * standard. Specifically, this covers variances related to the various namespaces, attachments, and enumerations.
 * <p>
 * This is designed for extensibility, but only version-independent code in relation to Define-XML should reference this
 * class. {@link net.sollatro.define.models} are all version-specific and should only be used in relation to specific
 * versions of Define-XML.
 */
public enum DefineMetadata {
	/**
	 * Version of Define-XML equivalent to {@link net.sollatro.parsers.ODMVersion#V1_2 ODM v1.2}
	 */
	V1 {
		@Override
		public Version asVersion() {
			return new Version(1, 0, 0);
		}
		
		@Override
		public Namespaces getNamespaces() {
			return DEFINE_V1_NAMESPACES;
		}
		
		@Override
		public Standards getStandards() {
			return DEFINE_V1_STANDARDS;
		}
		
		@Override
		public Prefixes getPrefixes() {
			return DEFINE_V1_PREFIXES;
		}
		
		@Override
		public Origins getOrigins() {
			return DEFINE_V1_ORIGINS;
		}
		
		@Override
		public String getOdmMetadataVersion() {
			return "1.2.1";
		}
		
		@Override
		public String getStylesheet() {
			return "define2-0-0.xsl";
		}
		
		@Override
		public String getDefineMetadataVersion() {
			return "1.0";
		}
		
		@Override
		public String getDefineSchemaResourcePath() {
			return DEFINE1_SCHEMA;
		}
		
		@Override
		public boolean supportsMultipleStandards() {
			return false;
		}
	},
	
	/**
	 * Version of Define-XML equivalent to {@link net.sollatro.parsers.ODMVersion#V1_3 ODM v1.3}
	 */
	V2 {
		@Override
		public Version asVersion() {
			return new Version(2, 0, 0);
		}
		
		@Override
		public Namespaces getNamespaces() {
			return DEFINE_V2_NAMESPACES;
		}
		
		@Override
		public Standards getStandards() {
			return DEFINE_V2_STANDARDS;
		}
		
		@Override
		public Prefixes getPrefixes() {
			return DEFINE_V2_PREFIXES;
		}
		
		@Override
		public Origins getOrigins() {
			return DEFINE_V2_ORIGINS;
		}
		
		@Override
		public String getOdmMetadataVersion() {
			return "1.3.2";
		}
		
		@Override
		public String getStylesheet() {
			return "define2-0-0.xsl";
		}
		
		@Override
		public String getDefineMetadataVersion() {
			return "2.0";
		}
		
		@Override
		public String getDefineSchemaResourcePath() {
			return DEFINE2_SCHEMA;
		}
		
		@Override
		public boolean supportsMultipleStandards() {
			return false;
		}
	},
	
	/**
	 * Version of Define-XML equivalent to {@link net.sollatro.parsers.ODMVersion#V1_3 ODM v1.3}
	 */
	V2_1 {
		@Override
		public Version asVersion() {
			return new Version(2, 1, 0);
		}
		
		@Override
		public Namespaces getNamespaces() {
			return DEFINE_V2_1_NAMESPACES;
		}
		
		@Override
		public Standards getStandards() {
			return DEFINE_V2_1_STANDARDS;
		}
		
		@Override
		public Prefixes getPrefixes() {
			return DEFINE_V2_1_PREFIXES;
		}
		
		@Override
		public Origins getOrigins() {
			return DEFINE_v2_1_ORIGINS;
		}
		
		@Override
		public String getOdmMetadataVersion() {
			return "1.3.2";
		}
		
		@Override
		public String getStylesheet() {
			return "define2-1-0.xsl";
		}
		
		@Override
		public String getDefineMetadataVersion() {
			return "2.1";
		}
		
		@Override
		public String getDefineSchemaResourcePath() {
			return DEFINE2_1_SCHEMA;
		}
		
		@Override
		public boolean supportsMultipleStandards() {
			return true;
		}
	};
	
	/**
	 * Number of bytes requested from the stream per read.
	 */
	private static final int BUFFER_SIZE = 300;
	/**
	 * Extra characters kept beyond one read so that text straddling a read boundary stays
	 * searchable.
	 */
	private static final int BUFFER_OVERRUN = 100;
	
	/**
	 * Each thread gets its own compiled pattern. Matching ignores case, and the value between the
	 * quotes is captured as the named group "version" and cannot be empty.
	 */
	private static final ThreadLocal<Pattern> VERSION_REGEX = ThreadLocal.withInitial(() -> Pattern.compile("[: ]DefineVersion\\s*=\\s*\"(?<version>[^\"]+)\"", Pattern.CASE_INSENSITIVE));
	
	/**
	 * These fields are declared after the enum constants. That works because they are only read
	 * from method bodies, which run after class initialisation. Code run while a constant is being
	 * constructed would still see them as null.
	 */
	private static final Namespaces DEFINE_V1_NAMESPACES = new DefineV1Namespaces();
	private static final Namespaces DEFINE_V2_NAMESPACES = new DefineV2Namespaces();
	private static final Namespaces DEFINE_V2_1_NAMESPACES = new DefineV2_1Namespaces();
	
	private static final Standards DEFINE_V1_STANDARDS = new DefineV1Standards();
	private static final Standards DEFINE_V2_STANDARDS = new DefineV2Standards();
	private static final Standards DEFINE_V2_1_STANDARDS = new DefineV2_1Standards();
	
	private static final Prefixes DEFINE_V1_PREFIXES = new DefineV1Prefixes();
	private static final Prefixes DEFINE_V2_PREFIXES = new DefineV2Prefixes();
	/**
	 * V2.1 shares the V2 prefix instance, so both use "VL." for value lists.
	 */
	private static final Prefixes DEFINE_V2_1_PREFIXES = DEFINE_V2_PREFIXES;
	
	private static final Classes DEFAULT_CLASSES = new DefaultClasses();
	
	private static final Origins DEFINE_V1_ORIGINS = new DefineV1Origins();
	private static final Origins DEFINE_V2_ORIGINS = new DefineV2Origins();
	private static final Origins DEFINE_v2_1_ORIGINS = new DefineV2_1Origins();
	
	private static final String DEFINE1_SCHEMA = "validation/schema/Define1/define1-0-0.xsd",
								DEFINE2_SCHEMA = "validation/schema/Define2/cdisc-arm-1.0/arm1-0-0.xsd",
								DEFINE2_1_SCHEMA = "validation/schema/Define2.1/cdisc-arm-1.0/arm1-0-0.xsd";
	
	/**
	 * Converts a given standard name between formats valid to each {@link DefineMetadata} (e.g. "ADaM-IG" in Define v2.0
	 * maps to "ADaMIG" in Define v2.1)
	 *
	 * @param name the standard name to translate
	 * @param from the {@link DefineMetadata} with which the given name is syntactically compatible
	 * @param to the {@link DefineMetadata} whose format should be used in the resulting standard name
	 * @return the translated standard name as represented by {@code to}, or the given name if it is not a known standard
	 */
	public static String translateStandardName(String name, DefineMetadata from, DefineMetadata to) {
		// Fails fast on a null source version. The target is checked for null inside translate().
		Objects.requireNonNull(from);
		return from.getStandards().translate(name, to);
	}
	
	/**
	 * Compares a string version to the version associated with a given metadata
	 *
	 * @param version the string version to compare, which must be formatted in the traditional versioning scheme
	 * @param metadata the metadata against which to compare
	 * @return the result of the comparison
	 * @see Version#compareTo(Version)
	 */
	public static int compare(String version, DefineMetadata metadata) {
		return compare(Version.parse(version), metadata);
	}
	
	/**
	 * Compares a version to the version associated with a given metadata
	 *
	 * @param version the version to compare
	 * @param metadata the metadata against which to compare
	 * @return the result of the comparison
	 * @see Version#compareTo(Version)
	 */
	public static int compare(Version version, DefineMetadata metadata) {
		// The sign follows Version#compareTo, with the given version on the left.
		return version.compareTo(metadata.asVersion());
	}
	
	/**
	 * Compares two metadata versions
	 *
	 * @param l the first metadata against which to compare
	 * @param r the second metadata against which to compare
	 * @return the result of the comparison
	 * @see Version#compareTo(Version)
	 */
	public static int compare(DefineMetadata l, DefineMetadata r) {
		return l.asVersion().compareTo(r.asVersion());
	}
	
	/**
	 * Parses a version string and returns its corresponding metadata enumeration instance
	 *
	 * @param version the string to parse
	 * @return the corresponding metadata, or {@code null} if none matches
	 */
	public static DefineMetadata parse(String version) {
		Version v = Version.parse(version, 3);
		// Picks the constant whose Version equals the parsed one. The result is null when no
		// constant matches.
		return Arrays.stream(DefineMetadata.values()).filter(dm -> dm.asVersion().equals(v)).findFirst().orElse(null);
	}
	
	/**
	 * Parses a given stream for a Define.xml version number. If no version number can be found, the version is
	 * inferred from the def namespace, or V2 is assumed.
	 *
	 * @param stream the stream to be parsed
	 * @return the resolved version, typically V1 or V2
	 * @throws IOException in the event of an error while reading the stream
	 */
	public static DefineMetadata parseVersion(InputStream stream) throws IOException {
		// Reads the stream in chunks of up to 300 bytes, keeping a trailing window of decoded text
		// that is searched for a DefineVersion attribute. It returns as soon as a declared version
		// matches a constant, leaving the rest of the stream unread. Otherwise it reads to the end
		// and returns the version whose def namespace appeared first, or V2 if none appeared.
		byte[] readBuffer = new byte[BUFFER_SIZE];
		
		String inspectionBuffer = "";
		
		DefineMetadata fallback = null;
		
		int bytesRead;
		while ((bytesRead = stream.read(readBuffer)) > -1) {
			// Line breaks and tabs are removed before the window is trimmed, so they never count
			// toward its 400 characters.
			inspectionBuffer += new String(readBuffer, 0, bytesRead, StandardCharsets.UTF_8)
					.replace("\n", "")
					.replace("\r", "")
					.replace("\t", "");
			
			// Keeps only the last 400 characters, about one read plus 100 characters of the
			// previous one. An attribute split across two reads can still match, and the text
			// searched never grows beyond this limit.
			if (inspectionBuffer.length() > (BUFFER_SIZE + BUFFER_OVERRUN)) {
				inspectionBuffer = inspectionBuffer.substring(inspectionBuffer.length() - (BUFFER_SIZE + BUFFER_OVERRUN));
			}
			
			// The pattern requires a colon or a space right before DefineVersion, and it is
			// applied to the whole window again on every read.
			Matcher matcher = VERSION_REGEX.get().matcher(inspectionBuffer);
			
			while (matcher.find()) {
				// Normalises separators. Every non-digit becomes a dot and runs of dots collapse
				// to one, so "2_1" becomes "2.1" and "2..0" becomes "2.0".
				String version = matcher.group("version").replaceAll("\\D", ".").replaceAll("\\.+", ".");
				// Matches by prefix in either direction, so a declared version may be shorter or
				// longer than a constant's version string. Constants are tried in declaration
				// order and the first hit wins.
				Optional<DefineMetadata> metadata = Stream.of(DefineMetadata.values())
						.filter(m -> m.getVersion().startsWith(version) || version.startsWith(m.getVersion()))
						.findFirst();
				
				// A found value that fits no constant is ignored, and the search continues with
				// later matches and later reads.
				if (metadata.isPresent()) {
					return metadata.get();
				}
			}
			
			// Only the first def namespace seen is kept. Later reads never replace it, but the
			// namespace is still looked for in every read until one is found.
			if (fallback == null) {
				for (DefineMetadata metadata : DefineMetadata.values()) {
					// The comparison ignores case. The three def URIs differ only in their version
					// suffix, and none is a prefix of another.
					if (Strings.CI.contains(inspectionBuffer, metadata.getNamespaces().defURI())) {
						fallback = metadata;
						break;
					}
				}
			}
		}
		
		if (fallback == null) {
			fallback = V2;
		}
		
		return fallback;
	}
	
	/**
	 * Finds the appropriate {@link DefineMetadata} for the given standard name. This is helpful when parsing
	 * a {@code Define.xml} version that doesn't declare {@code DefineVersion} or doesn't match a defined value (such
	 * as Define V2.1.0).
	 *
	 * @param standardName the standard name to find the matching define version for
	 * @return the {@link DefineMetadata} matching the given standard name, or {@link DefineMetadata#V2} by default
	 */
	public static DefineMetadata findByStandardName(String standardName) {
		return Standards.findDefineVersion(standardName);
	}
	
	@Override
	public String toString() {
		return "Define.xml v" + getVersion();
	}
	
	/**
	 * Returns the version associated with this metadata output as a string value
	 */
	public String getVersion() {
		return asVersion().toString();
	}
	
	/**
	 * Returns the version associated with this metadata as a {@link Version} object, which is designed to compare two
	 * versions using typical versioning prioritization (e.g. major, then minor, etc.).
	 */
	public abstract Version asVersion();
	
	/**
	 * Returns information related to the namespaces used within Define-XML instances of this version
	 */
	public abstract Namespaces getNamespaces();
	
	/**
	 * Returns information related to the standards supported by Define-XML this version
	 */
	public abstract Standards getStandards();
	
	/**
	 * Returns the various prefixes used for internal references
	 */
	public abstract Prefixes getPrefixes();
	
	/**
	 * Returns the various values to use in the {@code Class} attribute of {@code ItemGroupDef}
	 */
	public Classes getClasses() {
		return DEFAULT_CLASSES;
	}
	
	/**
	 * Returns the allowable {@code Origin} values
	 */
	public abstract Origins getOrigins();
	
	/**
	 * Returns the version of the ODM Metadata schema referenced by Define-XML of this version
	 */
	public abstract String getOdmMetadataVersion();
	
	/**
	 * Returns the name of the XSL stylesheet associated with Define-XML of this version
	 */
	public abstract String getStylesheet();
	
	/**
	 * Returns the version string as occurring in the {@code DefineVersion} attribute
	 * of Define-XML of this version
	 */
	public abstract String getDefineMetadataVersion();
	
	/**
	 * Returns the path to the Define-XML schema associated with this metadata
	 */
	public abstract String getDefineSchemaResourcePath();
	
	/**
	 * Indicates whether this version supports multiple standard definitions
	 */
	public abstract boolean supportsMultipleStandards();
	
	/**
	 * Defines namespaces used in Define-XML
	 */
	public interface Namespaces {
		default String xmlPrefix() {
			return "xml";
		}
		
		default String xmlURI() {
			return "http://www.w3.org/XML/1998/namespace";
		}
		
		default String armPrefix() {
			return "arm";
		}
		
		default String xsiURI() {
			return "http://www.w3.org/2001/XMLSchema-instance";
		}
		
		default String xlinkURI() {
			return "http://www.w3.org/1999/xlink";
		}
		
		default String defPrefix() {
			return "def";
		}
		
		default String odmPrefix() {
			return "odm";
		}
		
		default String xmlnsPrefix() {
			return "xmlns";
		}
		
		default String xlinkPrefix() {
			return "xlink";
		}
		
		default String xsiPrefix() {
			return "xsi";
		}
		
		String odmVersion();
		
		String odmURI();
		
		String defURI();
		
		String xmlnsURI();
		
		default String valPrefix() {
			return "val";
		}
		
		default String valURI() {
			return "http://www.ixrovo.org/schema/validator";
		}
		
		default String ocePrefix() {
			return "oce";
		}
		
		default String oceURI() {
			return "http://oce.ixrovo.com";
		}
		
		default String nciodmPrefix() {
			return "nciodm";
		}
		
		default String nciodmURI() {
			return "http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC";
		}
		
		default String fdxPrefix() {
			return "fdx";
		}
		
		default String armURI() {
			return "http://www.cdisc.org/ns/arm/v1.0";
		}
		
		/**
		 * Returns a prefix to URI map of all namespaces relative to this version. This should sufficiently cover most
		 * XPath query usages.
		 */
		default Map<String, String> xpathNamespaces() {
			// Returns a new map on each call. The xlink, oce and fdx prefixes are not included.
			Map<String, String> tmp = new HashMap<>();
			
			tmp.put(xmlnsPrefix(), xmlnsURI());
			tmp.put(xmlPrefix(), xmlURI());
			tmp.put(odmPrefix(), odmURI());
			tmp.put(defPrefix(), defURI());
			tmp.put(xsiPrefix(), xsiURI());
			tmp.put(armPrefix(), armURI());
			tmp.put(nciodmPrefix(), nciodmURI());
			tmp.put(valPrefix(), valURI());
			
			return tmp;
		}
	}
	
	/**
	 * Defines the CDISC supported standards
	 */
	public interface Standards {
		/**
		 * The order of this list is the order translate() tries the getters. The first getter
		 * whose value equals the name decides the result.
		 */
		Collection<Function<Standards, String>> STANDARD_NAME_GETTERS =
				Collections.unmodifiableList(Arrays.asList(
						Standards::sdtm,
						Standards::send,
						Standards::adam,
						Standards::sendAr,
						Standards::sendDart,
						Standards::sendGenetox,
						Standards::bimo
				));
		
		String sdtm();
		
		String send();
		
		String adam();
		
		String sendAr();
		
		String sendDart();
		
		String sendGenetox();
		
		default String bimo() {
			return "BIMO";
		}
		
		/**
		 * Indicates whether the given standard is supported by this enumeration
		 * @param standardName The standard to check
		 * @return true if the given standard is supported; false otherwise
		 */
		default boolean hasStandard(String standardName) {
			return standardToVersions().containsKey(standardName);
		}
		
		/**
		 * Indicates whether the given version of the given standard is supported by this enumeration
		 * @param standardName The standard to check
		 * @param standardVersion The version of the standard to check
		 * @return true if the given standard version is supported; false otherwise
		 */
		default boolean hasStandardVersion(String standardName, String standardVersion) {
			Collection<String> versions = standardToVersions().get(standardName);
			return versions != null && versions.contains(standardVersion);
		}
		
		/**
		 * Returns the standard-version map for this enumeration
		 * @return the standard-version map
		 */
		default Map<String, Collection<String>> standardToVersions() {
			// Builds a new mutable map on every call, so callers may change the result without
			// affecting later calls.
			Map<String, Collection<String>> standardVersions = new HashMap<>();
			
			standardVersions.put(sdtm(), new LinkedHashSet<>(Arrays.asList("3.1.1", "3.1.2", "3.1.3", "3.2", "3.3", "3.4")));
			standardVersions.put(send(), new LinkedHashSet<>(Arrays.asList("3.0", "3.1", "3.1.1")));
			standardVersions.put(adam(), new LinkedHashSet<>(Arrays.asList("1.0", "1.1", "1.2", "1.3")));
			
			// V1 has no SEND-AR, SEND-DART or SEND-GENETOX names. Those entries are left out
			// rather than stored under a null key.
			if (sendAr() != null) {
				standardVersions.put(sendAr(), Collections.singleton("1.0"));
			}
			if (sendDart() != null) {
				standardVersions.put(sendDart(), Collections.singleton("1.1"));
			}
			if (sendGenetox() != null) {
				standardVersions.put(sendGenetox(), Collections.singleton("1.0"));
			}
			
			standardVersions.put(bimo(), new LinkedHashSet<>(Arrays.asList("1.0", "2.0", "3.0")));
			
			return standardVersions;
		}
		
		/**
		 * Returns the standard type for the specified supported standard name
		 * @param standardName the standard to check
		 * @return the standard type for the specified supported standard name, or {@code null} if not found
		 * @see StandardType
		 */
		default StandardType getStandardType(String standardName) {
			// Checks run in a fixed order: SDTM, ADaM, SEND (which includes the AR, DART and
			// GENETOX variants), then BIMO. The first set that contains the name decides the type.
			if (isSdtm(standardName)) {
				return StandardType.SDTM;
			} else if (isAdam(standardName)) {
				return StandardType.ADAM;
			} else if (isSend(standardName)) {
				return StandardType.SEND;
			} else if (isBimo(standardName)) {
				return StandardType.BIMO;
			} else if (Strings.CS.equals("OTHER", standardName)) {
				return StandardType.NonCDISC;
			}
			
			return null;
		}
		
		/**
		 * Returns the name of the given standard as defined by the given {@link DefineMetadata}
		 *
		 * @param name the name of the standard
		 * @param to {@link DefineMetadata} for which the standard name should be formatted
		 * @return this Standards' corresponding name as represented by the given {@link DefineMetadata}
		 */
		default String translate(String name, DefineMetadata to) {
			Objects.requireNonNull(to);
			// Finds the first getter whose value in this version equals the name, then applies the
			// same getter to the target version. For example, "ADaM-IG" from V2 matches adam() and
			// becomes "ADaMIG" for V2.1. A name that matches no getter comes back unchanged. A
			// name whose counterpart is absent in the target, such as SEND-IG-AR translated to V1,
			// comes back null.
			return STANDARD_NAME_GETTERS.stream()
					.filter(s -> name != null && Strings.CS.equals(name, s.apply(this)))
					.findFirst()
					.map(g -> g.apply(to.getStandards()))
					.orElse(name);
		}
		
		/**
		 * Finds the appropriate {@link DefineMetadata} for the given standard name. This is helpful when parsing
		 * a {@code Define.xml} version that doesn't declare {@code DefineVersion} or doesn't match a defined value (such
		 * as Define V2.1.0).
		 *
		 * @param standardName the standard name to find the matching define version for
		 * @return the {@link DefineMetadata} matching the given standard name, or {@link DefineMetadata#V2} by default
		 */
		static DefineMetadata findDefineVersion(String standardName) {
			// Tries versions in declaration order, V1 first, and returns the first whose standards
			// include the name. An unknown name, or null, yields V2.
			return Arrays.stream(DefineMetadata.values())
					.filter(v -> v.getStandards().hasStandard(standardName))
					.findFirst()
					.orElse(DefineMetadata.V2);
		}
		
		/**
		 * Indicates whether the given standard represents SDTM
		 * @param standardName the standard name to check
		 * @return true if the standard is an SDTM standard; false otherwise
		 */
		default boolean isSdtm(String standardName) {
			return getSdtmStandardNames().contains(standardName);
		}
		
		/**
		 * Indicates whether the given standard represents ADaM
		 * @param standardName the standard name to check
		 * @return true if the standard is an ADaM standard; false otherwise
		 */
		default boolean isAdam(String standardName) {
			return getAdamStandardNames().contains(standardName);
		}
		
		/**
		 * Indicates whether the given standard represents SEND
		 * @param standardName the standard name to check
		 * @return true if the standard is a SEND standard; false otherwise
		 */
		default boolean isSend(String standardName) {
			return getSendStandardNames().contains(standardName);
		}
		
		/**
		 * Indicates whether the given standard represents BIMO
		 * @param standardName the standard name to check
		 * @return true if the standard is a BIMO standard; false otherwise
		 */
		default boolean isBimo(String standardName) {
			return getBimoStandardNames().contains(standardName);
		}
		
		default Set<String> getSdtmStandardNames() {
			return Collections.singleton(sdtm());
		}
		
		default Set<String> getAdamStandardNames() {
			return Collections.singleton(adam());
		}
		
		/**
		 * Null names, as in V1, are dropped, so the set holds only the SEND variants this version
		 * defines.
		 */
		default Set<String> getSendStandardNames() {
			return Stream.of(send(), sendAr(), sendDart(), sendGenetox())
					.filter(Objects::nonNull)
					.collect(Collectors.collectingAndThen(
							Collectors.toSet(),
							Collections::unmodifiableSet
					));
		}
		
		default Set<String> getBimoStandardNames() {
			return Collections.singleton(bimo());
		}
	}
	
	/**
	 * Defines the cross-linking prefixes used between elements in Define-XML
	 */
	public interface Prefixes {
		default String metaDataVersion() {
			return "MDV.";
		}
		
		default String leaf() {
			return "LF.";
		}
		
		default String codelist() {
			return "CL.";
		}
		
		default String whereClause() {
			return "WC.";
		}
		
		default String itemGroup() {
			return "IG.";
		}
		
		default String item() {
			return "IT.";
		}
		
		default String method() {
			return "MT.";
		}
		
		default String comment() {
			return "COM.";
		}
		
		default String analysisResult() {
			return "AR.";
		}
		
		default String resultDisplay() {
			return "RD.";
		}
		
		String valuelist();
		
		default String standard() {
			return "STD.";
		}
	}
	
	/**
	 * Defines the set of classes (as dictated by the controlled terminology)
	 */
	public interface Classes {
		String ADAM_OTHER = "ADAM OTHER";
		String BASIC_DATA_STRUCTURE = "BASIC DATA STRUCTURE";
		String INTEGRATED_BASIC_DATA_STRUCTURE = "INTEGRATED BASIC DATA STRUCTURE";
		String OCCURRENCE_DATA_STRUCTURE = "OCCURRENCE DATA STRUCTURE";
		String INTEGRATED_OCCURRENCE_DATA_STRUCTURE = "INTEGRATED OCCURRENCE DATA STRUCTURE";
		String SUBJECT_LEVEL_ANALYSIS_DATASET = "SUBJECT LEVEL ANALYSIS DATASET";
		String INTEGRATED_SUBJECT_LEVEL = "INTEGRATED SUBJECT LEVEL";
		String REFERENCE_DATA_STRUCTURE = "REFERENCE DATA STRUCTURE";
		String DEVICE_LEVEL_ANALYSIS_DATASET = "DEVICE LEVEL ANALYSIS DATASET";
		String MEDICAL_DEVICE_BASIC_DATA_STRUCTURE = "MEDICAL DEVICE BASIC DATA STRUCTURE";
		String MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE = "MEDICAL DEVICE OCCURRENCE DATA STRUCTURE";
		
		String EVENTS = "EVENTS";
		String FINDINGS = "FINDINGS";
		String FINDINGS_ABOUT = "FINDINGS ABOUT";
		String INTERVENTIONS = "INTERVENTIONS";
		String RELATIONSHIP = "RELATIONSHIP";
		String SPECIAL_PURPOSE = "SPECIAL PURPOSE";
		String STUDY_REFERENCE = "STUDY REFERENCE";
		String TRIAL_DESIGN = "TRIAL DESIGN";
		
		default Set<String> adam() {
			return new HashSet<>(Arrays.asList(
					ADAM_OTHER,
					BASIC_DATA_STRUCTURE,
					INTEGRATED_BASIC_DATA_STRUCTURE,
					OCCURRENCE_DATA_STRUCTURE,
					INTEGRATED_OCCURRENCE_DATA_STRUCTURE,
					SUBJECT_LEVEL_ANALYSIS_DATASET,
					INTEGRATED_SUBJECT_LEVEL,
					REFERENCE_DATA_STRUCTURE,
					DEVICE_LEVEL_ANALYSIS_DATASET,
					MEDICAL_DEVICE_BASIC_DATA_STRUCTURE,
					MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE
			));
		}
		
		default Set<String> adam(String version) {
			// adam() builds a new set on each call, so removing from it here does not affect other
			// callers. For "1.0", five classes are removed, which leaves 6 of the 11. Any other
			// version, including null, keeps all 11.
			Set<String> classes = adam();
			if ("1.0".equals(version)) {
				classes.remove(OCCURRENCE_DATA_STRUCTURE);
				classes.remove(REFERENCE_DATA_STRUCTURE);
				classes.remove(DEVICE_LEVEL_ANALYSIS_DATASET);
				classes.remove(MEDICAL_DEVICE_BASIC_DATA_STRUCTURE);
				classes.remove(MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE);
			}
			return classes;
		}
		
		default Set<String> sdtm() {
			return new HashSet<>(Arrays.asList(
					EVENTS, FINDINGS, FINDINGS_ABOUT, INTERVENTIONS,
					RELATIONSHIP, SPECIAL_PURPOSE, STUDY_REFERENCE, TRIAL_DESIGN
			));
		}
		
		default Set<String> sdtm(String version) {
			return sdtm();
		}
	}
	
	/**
	 * Default implementation of {@link Classes}
	 */
	private static final class DefaultClasses implements Classes {
	}
	
	/**
	 * Defines constants for various attribute names
	 */
	public static final class Attributes {
		public static final String ORIGIN = "Origin",
								   NAME = "Name",
								   OID = "OID";
		
		private Attributes() {}
	}
	
	/**
	 * Defines constants for data type values
	 */
	public static final class DataTypes {
		public static final String FLOAT = "float",
								   INTEGER = "integer",
								   TEXT = "text",
								   DATE_TIME = "datetime",
								   DATE = "date",
								   TIME = "time",
								   PARTIAL_DATE = "partialDate",
								   PARTIAL_TIME = "partialTime",
								   PARTIAL_DATE_TIME = "partialDatetime";
		
		private DataTypes() {}
	}
	
	/**
	 * Defines constants for supported dictionaries
	 */
	public static final class Dictionaries {
		public static final String MEDDRA = "MedDRA";
		
		private Dictionaries() {}
	}
	
	/**
	 * Defines constants for dataset categories
	 */
	public static final class Categories {
		public static final String FINDINGS = "FINDINGS",
								   FINDINGS_ABOUT = "FINDINGS ABOUT",
								   EVENTS = "EVENTS",
								   INTERVENTIONS = "INTERVENTIONS";
		
		private Categories() {}
	}
	
	private static class DefineV1Namespaces implements Namespaces {
		@Override
		public String odmVersion() {
			return "1.2";
		}
		
		@Override
		public String odmURI() {
			return "http://www.cdisc.org/ns/odm/v1.2";
		}
		
		@Override
		public String defURI() {
			return "http://www.cdisc.org/ns/def/v1.0";
		}
		
		@Override
		public String xmlnsURI() {
			return "http://www.cdisc.org/ns/odm/v1.2";
		}
	}
	
	private static class DefineV2Namespaces implements Namespaces {
		@Override
		public String odmVersion() {
			return "1.3.2";
		}
		
		@Override
		public String odmURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}
		
		@Override
		public String defURI() {
			return "http://www.cdisc.org/ns/def/v2.0";
		}
		
		@Override
		public String xmlnsURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}
		
		@Override
		public String armURI() {
			return "http://www.cdisc.org/ns/arm/v1.0";
		}
	}
	
	private static class DefineV2_1Namespaces implements Namespaces {
		@Override
		public String odmVersion() {
			return "1.3.2";
		}
		
		@Override
		public String odmURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}
		
		@Override
		public String defURI() {
			return "http://www.cdisc.org/ns/def/v2.1";
		}
		
		@Override
		public String xmlnsURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}
		
		@Override
		public String armURI() {
			return "http://www.cdisc.org/ns/arm/v1.0";
		}
	}
	
	private static class DefineV1Standards implements Standards {
		@Override
		public String sdtm() {
			return "CDISC SDTM";
		}
		
		@Override
		public String send() {
			return "CDISC SEND";
		}
		
		@Override
		public String adam() {
			return "CDISC ADaM";
		}
		
		@Override
		public String sendAr() {
			return null;
		}
		
		@Override
		public String sendDart() {
			return null;
		}
		
		@Override
		public String sendGenetox() {
			return null;
		}
	}
	
	private static class DefineV2Standards implements Standards {
		@Override
		public String sdtm() {
			return "SDTM-IG";
		}
		
		@Override
		public String send() {
			return "SEND-IG";
		}
		
		@Override
		public String adam() {
			return "ADaM-IG";
		}
		
		@Override
		public String sendAr() {
			return "SEND-IG-AR";
		}
		
		@Override
		public String sendDart() {
			return "SEND-IG-DART";
		}
		
		@Override
		public String sendGenetox() {
			return "SEND-IG-GENETOX";
		}
	}
	
	private static class DefineV2_1Standards implements Standards {
		@Override
		public String sdtm() {
			return "SDTMIG";
		}
		
		@Override
		public String send() {
			return "SENDIG";
		}
		
		@Override
		public String adam() {
			return "ADaMIG";
		}
		
		@Override
		public String sendAr() {
			return "SENDIG-AR";
		}
		
		@Override
		public String sendDart() {
			return "SENDIG-DART";
		}
		
		@Override
		public String sendGenetox() {
			return "SENDIG-GENETOX";
		}
	}
	
	private static class DefineV1Prefixes implements Prefixes {
		@Override
		public String valuelist() {
			return "ValueList.";
		}
	}
	
	private static class DefineV2Prefixes implements Prefixes {
		@Override
		public String valuelist() {
			return "VL.";
		}
	}
	
	public interface Origins {
		String PREDECESSOR = "Predecessor",
		       CRF = "CRF",
		       DERIVED = "Derived",
		       ASSIGNED = "Assigned",
		       PROTOCOL = "Protocol",
		       EDT = "eDT",
		       COLLECTED = "Collected",
		       NOT_AVAILABLE = "Not Available",
		       OTHER = "Other";
		
		/**
		 * Returns a set of {@code Origin} values defined as supported by SDTM
		 */
		Set<String> sdtm();
		
		/**
		 * Returns a set of {@code Origin} values defined as supported by ADaM
		 */
		Set<String> adam();
		
		/**
		 * Returns a set of {@code Origin} values defined as supported by SEND
		 */
		Set<String> send();
		
		/**
		 * Indicates whether the given item, when other checks have passed, uses pages
		 *
		 * @param item the item to check
		 * @return true if the given item requires link to pages; false otherwise
		 */
		boolean arePagesRequired(Item item);
	}
	
	private static class DefineV1Origins implements Origins {
		@Override
		public Set<String> sdtm() {
			// V1 defines no allowed Origin values, so every set here is empty.
			return Collections.emptySet();
		}
		
		@Override
		public Set<String> adam() {
			return Collections.emptySet();
		}
		
		@Override
		public Set<String> send() {
			return Collections.emptySet();
		}
		
		@Override
		public boolean arePagesRequired(Item item) {
			// The origin is lower-cased and null becomes an empty string. Any origin containing
			// "crf" in any case needs pages, for example "eCRF Page 5".
			String origin = StringUtils.lowerCase(StringUtils.defaultString(item.getOrigin()));
			return Strings.CS.contains(origin, "crf");
		}
	}
	
	private static class DefineV2Origins implements Origins {
		private static final Set<String> GENERAL_ORIGINS = new HashSet<>(Arrays.asList(CRF, DERIVED, ASSIGNED, PROTOCOL, EDT, PREDECESSOR));
		private static final Set<String> SEND_ORIGINS = new HashSet<>(Arrays.asList("COLLECTED", "DERIVED", "OTHER", "NOT AVAILABLE"));
		
		@Override
		public Set<String> sdtm() {
			return GENERAL_ORIGINS;
		}
		
		@Override
		public Set<String> adam() {
			return GENERAL_ORIGINS;
		}
		
		@Override
		public Set<String> send() {
			return SEND_ORIGINS;
		}
		
		@Override
		public boolean arePagesRequired(Item item) {
			// Only an origin exactly equal to "CRF", case-sensitive, needs pages. A null origin
			// never does.
			return Strings.CS.equals(CRF, item.getOrigin());
		}
	}
	
	private static class DefineV2_1Origins implements Origins {
		private static final Set<String> SDTM_ORIGINS = new HashSet<>(Arrays.asList(COLLECTED, DERIVED, ASSIGNED, PROTOCOL, PREDECESSOR));
		private static final Set<String> ADAM_ORIGINS = new HashSet<>(Arrays.asList(DERIVED, ASSIGNED, PREDECESSOR));
		private static final Set<String> SEND_ORIGINS = new HashSet<>(Arrays.asList(COLLECTED, DERIVED, ASSIGNED, PROTOCOL, PREDECESSOR, OTHER, NOT_AVAILABLE));
		
		@Override
		public Set<String> sdtm() {
			return SDTM_ORIGINS;
		}
		
		@Override
		public Set<String> adam() {
			return ADAM_ORIGINS;
		}
		
		@Override
		public Set<String> send() {
			return SEND_ORIGINS;
		}
		
		@Override
		public boolean arePagesRequired(Item item) {
			// Pages are needed only for a "Collected" origin whose source is exactly
			// "Investigator" or "Subject". Both comparisons are case-sensitive.
			return Strings.CS.equals(COLLECTED, item.getOrigin())
					&& Strings.CS.equalsAny(item.getSource(), "Investigator", "Subject");
		}
	}
}
