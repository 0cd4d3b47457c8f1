/*
 * Immutable key identifying a method by oid and optional variant. Two keys are equal exactly when
 * both fields match, nulls included.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class MethodKey implements ModelKey{
	@Nonnull
	public static MethodKey of(@Nullable String oid){
		return new MethodKey(oid, null);
	}

	@Nonnull
	public static MethodKey of(@Nullable String oid, @Nullable String variant){
		return new MethodKey(oid, variant);
	}

	@Nullable public String getOid(){ return this.oid; }
	@Nullable public String getVariant(){ return this.variant; }

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		// The exact class comparison keeps a MethodKey from ever equalling, say, a CommentKey with
		// the same oid.
		if(o==null||getClass()!=o.getClass()) return false;
		MethodKey that = (MethodKey)o;
		return Objects.equals(this.oid, that.oid)&&
			   Objects.equals(this.variant, that.variant);
	}

	@Override
	public int hashCode(){
		// Hashes the same fields that equals compares, as hash-based lookups require.
		return Objects.hash(this.oid, this.variant);
	}

	@Override
	@Nonnull public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Method: ");
		// The oid is appended unchecked, so a null oid prints as "null". The variant follows in
		// parentheses only when it is not blank.
		builder.append(oid);
		if(!StringSupport.isBlank(variant)){
			builder.append(" (");
			builder.append(variant);
			builder.append(")");
		}
		return builder.toString();
	}

	private MethodKey(@Nullable String oid, @Nullable String variant){
		this.oid = oid;
		this.variant = variant;
	}

	@Nullable private final String oid;
	@Nullable private final String variant;
}
