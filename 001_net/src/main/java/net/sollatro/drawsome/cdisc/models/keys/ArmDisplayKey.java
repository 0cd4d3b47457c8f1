/*
 * Immutable value key naming an arm display by name plus an optional variant. equals and hashCode
 * cover both fields, so it can be used in hash-based collections.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class ArmDisplayKey implements ModelKey{
	@Nonnull
	public static ArmDisplayKey of(@Nullable String name){
		return new ArmDisplayKey(name, null);
	}

	@Nonnull
	public static ArmDisplayKey of(@Nullable String name, @Nullable String variant){
		return new ArmDisplayKey(name, variant);
	}

	@Nullable public String getName(){ return this.name; }
	@Nullable public String getVariant(){ return this.variant; }

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		// Exact class check plus null-safe comparison: a null name equals only another null name,
		// and a null variant differs from an empty one.
		if(o==null||getClass()!=o.getClass()) return false;
		ArmDisplayKey that = (ArmDisplayKey)o;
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
		builder.append("ARM Display: ");
		builder.append(name);
		// The variant is printed only when StringSupport.isBlank rejects it, so keys with a null
		// variant and an empty variant print alike yet are unequal. A null name prints as "null".
		if(!StringSupport.isBlank(variant)){
			builder.append(" (");
			builder.append(variant);
			builder.append(")");
		}
		return builder.toString();
	}

	private ArmDisplayKey(@Nullable String name, @Nullable String variant){
		this.name = name;
		this.variant = variant;
	}

	@Nullable private final String name;
	@Nullable private final String variant;
}
