/*
 * Immutable key for an arm result, built from an ArmDisplayKey, an oid and its own optional
 * variant. The factories that take a String name wrap it in a display key without a variant, so a
 * display-key variant can only come through the factories taking an ArmDisplayKey. equals,
 * hashCode and toString all go through the display key.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class ArmResultKey implements ModelKey{
	@Nonnull
	public static ArmResultKey of(@Nullable String displayName, @Nullable String oid){
		ArmDisplayKey armDisplayKey = ArmDisplayKey.of(displayName);
		return new ArmResultKey(armDisplayKey, oid, null);
	}

	@Nonnull
	public static ArmResultKey of(@Nullable String displayName, @Nullable String oid, @Nullable String variant){
		ArmDisplayKey armDisplayKey = ArmDisplayKey.of(displayName);
		return new ArmResultKey(armDisplayKey, oid, variant);
	}

	@Nonnull
	public static ArmResultKey of(@Nonnull ArmDisplayKey armDisplayKey, @Nullable String oid){
		// Rejects a null display key with NullPointerException, since equals dereferences it
		// without a null check.
		Objects.requireNonNull(armDisplayKey);
		return new ArmResultKey(armDisplayKey, oid, null);
	}

	@Nonnull
	public static ArmResultKey of(@Nonnull ArmDisplayKey armDisplayKey, @Nullable String oid, @Nullable String variant){
		Objects.requireNonNull(armDisplayKey);
		return new ArmResultKey(armDisplayKey, oid, variant);
	}

	@Nonnull public ArmDisplayKey getDisplayKey(){ return this.displayKey; }
	@Nullable public String getOid(){ return this.oid; }
	@Nullable public String getVariant(){ return this.variant; }

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		if(o==null||getClass()!=o.getClass()) return false;
		ArmResultKey that = (ArmResultKey)o;
		// Delegates to ArmDisplayKey.equals, so the display variant counts too, alongside the oid
		// and this key's own variant.
		return this.displayKey.equals(that.displayKey)&&
			   Objects.equals(this.oid, that.oid)&&
			   Objects.equals(this.variant, that.variant);
	}

	@Override
	public int hashCode(){
		return Objects.hash(this.displayKey, this.oid, this.variant);
	}

	@Override
	@Nonnull public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("ARM Result: ");
		// Only the display name is printed, not the display key's variant. Name Placebo and oid
		// ARM1 give "ARM Result: Placebo.ARM1", with " (v)" added for a non-blank variant v.
		builder.append(displayKey.getName());
		builder.append(".");
		builder.append(oid);
		if(!StringSupport.isBlank(variant)){
			builder.append(" (");
			builder.append(variant);
			builder.append(")");
		}
		return builder.toString();
	}

	private ArmResultKey(@Nonnull ArmDisplayKey displayKey, @Nullable String oid, @Nullable String variant){
		this.displayKey = displayKey;
		this.oid = oid;
		this.variant = variant;
	}

	@Nonnull private final ArmDisplayKey displayKey;
	@Nullable private final String oid;
	@Nullable private final String variant;
}
