/*
 * Describes a Define version and gives its ODM version, standards, prefixes and origin types, plus
 * flags that say which features it supports. Three shared instances are held as constants, and
 * getVersions lists them oldest first; the lookup by standard name walks them in that order. parse
 * maps version text onto one of these instances, and ordering compares only their Define version
 * numbers.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.Version;

public interface DefineVersion extends Comparable<DefineVersion> {
	@Nonnull
	DefineVersion V1_0 = new DefineVersionV1();
	@Nonnull
	DefineVersion V2_0 = new DefineVersionV2();
	@Nonnull
	DefineVersion V2_1 = new DefineVersionV21();

	@Nonnull
	static Collection<DefineVersion> getVersions() {
		// findByStandardName depends on the order V1_0, V2_0, V2_1, because it returns the first
		// version whose standard names contain the given name.
		return Collections.unmodifiableList(Arrays.asList(V1_0, V2_0, V2_1));
	}

	@Nonnull
	Version getVersion();

	@Nonnull
	Version getOdmVersion();

	@Nonnull
	DefineStandards standards();

	@Nonnull
	DefinePrefixes prefixes();

	@Nonnull
	DefineOriginTypes originTypes();

	@Nullable
	static String translateStandardName(@Nullable String name, @Nonnull DefineVersion from,
			@Nonnull DefineVersion to) {
		// Only from is null-checked here; the translation itself is delegated to the source
		// version's standards.
		Objects.requireNonNull(from);
		return from.standards().translate(name, to);
	}

	@Nonnull
	static DefineVersion findByStandardName(@Nullable String standardName) {
		// If the name is null or no version lists it, the result falls back to V2_0.
		return findByStandardName(standardName, V2_0);
	}

	@Nullable
	static DefineVersion findByStandardName(@Nullable String standardName,
			@Nullable DefineVersion fallback) {
		// A null name matches nothing, so the fallback is returned, and that fallback may itself
		// be null.
		return getVersions().stream()
				.filter(v -> standardName != null && v.standards().getStandardNames()
						.contains(standardName))
				.findFirst().orElse(fallback);
	}

	boolean supportsStandards();

	boolean supportsMethods();

	boolean supportsComputationMethods();

	boolean supportsComments();

	boolean supportsHasNoData();

	boolean supportsOrigins();

	boolean supportsOriginSources();

	boolean supportsSubclasses();

	boolean supportsMetadataVersionComment();

	boolean supportsValueLists();

	boolean isAnnotatedCrfOrigin(@Nonnull OriginCriteria origin);

	@Override
	default int compareTo(@Nonnull DefineVersion other) {
		// The ODM version plays no part in ordering; for example, V2_0 sorts before V2_1 because
		// 2.0.0 is less than 2.1.0.
		return getVersion().compareTo(other.getVersion());
	}

	@Nullable
	static DefineVersion parse(@Nullable String value) {
		Version version = Version.parse(value, 3);
		if (version == null) {
			return null;
		}
		// Versions carrying a build component are rejected
		if (!version.asBuild(false).equals(version)) {
			return null;
		}
		// Versions 1.0 and 2.0 must match exactly, so 2.0.1 maps to nothing. By contrast, 2.1.3
		// reaches the minor-level check below and yields V2_1.
		if (version.equals(V1_0.getVersion())) {
			return V1_0;
		}
		if (version.equals(V2_0.getVersion())) {
			return V2_0;
		}
		// Any 2.1.x patch level maps to 2.1
		if (version.asMinor(false).equals(V2_1.getVersion().asMinor(false))) {
			return V2_1;
		}
		return null;
	}
}
