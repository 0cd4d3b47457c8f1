/*
 * Immutable key identifying a dataset by name and optional variant. equals and hashCode cover both
 * fields, and either field may be null.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class DatasetKey implements ModelKey{
	@Nonnull
	public static DatasetKey of(@Nullable String name){
		// The variant stays null here, so DatasetKey.of("AE") equals DatasetKey.of("AE", null) but
		// not DatasetKey.of("AE", "").
		return new DatasetKey(name, null);
	}

	@Nonnull
	public static DatasetKey of(@Nullable String name, @Nullable String variant){
		return new DatasetKey(name, variant);
	}

	@Nullable public String getName(){ return this.name; }
	@Nullable public String getVariant(){ return this.variant; }

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		if(o==null||getClass()!=o.getClass()) return false;
		DatasetKey that = (DatasetKey)o;
		// Null-safe per field: two keys with null names are equal when their variants match.
		return Objects.equals(this.name, that.name)&&
			   Objects.equals(this.variant, that.variant);
	}

	@Override
	public int hashCode(){
		return Objects.hash(this.name, this.variant);
	}

	@Override
	@Nonnull public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Dataset: ");
		builder.append(name);
		// The name is appended as is, so a null name prints "Dataset: null". A variant appears in
		// parentheses only when it is not blank.
		if(!StringSupport.isBlank(variant)){
			builder.append(" (");
			builder.append(variant);
			builder.append(")");
		}
		return builder.toString();
	}

	private DatasetKey(@Nullable String name, @Nullable String variant){
		this.name = name;
		this.variant = variant;
	}

	@Nullable private final String name;
	@Nullable private final String variant;
}
