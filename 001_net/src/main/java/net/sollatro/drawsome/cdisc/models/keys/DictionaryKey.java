/*
 * Immutable key identifying a dictionary by oid and optional variant. It is compared by value on
 * both fields, so it works as a hash key.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class DictionaryKey implements ModelKey{
	@Nonnull
	public static DictionaryKey of(@Nullable String oid){
		return new DictionaryKey(oid, null);
	}

	@Nonnull
	public static DictionaryKey of(@Nullable String oid, @Nullable String variant){
		return new DictionaryKey(oid, variant);
	}

	@Nullable public String getOid(){ return this.oid; }
	@Nullable public String getVariant(){ return this.variant; }

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		// Requires the exact same class; because the class is final, this matches an instanceof
		// test.
		if(o==null||getClass()!=o.getClass()) return false;
		DictionaryKey that = (DictionaryKey)o;
		return Objects.equals(this.oid, that.oid)&&
			   Objects.equals(this.variant, that.variant);
	}

	@Override
	public int hashCode(){
		// Built from the same two fields as equals, which keeps equal keys in the same hash
		// bucket.
		return Objects.hash(this.oid, this.variant);
	}

	@Override
	@Nonnull public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Dictionary: ");
		builder.append(oid);
		// Prints "Dictionary: " and the oid, adding " (variant)" only for a non-blank variant.
		if(!StringSupport.isBlank(variant)){
			builder.append(" (");
			builder.append(variant);
			builder.append(")");
		}
		return builder.toString();
	}

	private DictionaryKey(@Nullable String oid, @Nullable String variant){
		this.oid = oid;
		this.variant = variant;
	}

	@Nullable private final String oid;
	@Nullable private final String variant;
}
