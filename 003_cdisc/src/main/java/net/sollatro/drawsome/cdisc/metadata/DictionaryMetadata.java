/*
 * Gives a read-only view of a dictionary: a name and a version, either of which may be null, and a
 * non-null property bag.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface DictionaryMetadata {
	@Nullable
	String getName();

	@Nullable
	String getVersion();

	@Nonnull
	ReadonlyBag getProperties();
}
