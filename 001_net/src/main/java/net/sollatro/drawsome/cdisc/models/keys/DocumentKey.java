/*
 * Immutable key identifying a document by oid and optional variant, with equality, hashing and a
 * readable toString over those two fields.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class DocumentKey implements ModelKey{
	@Nonnull
	public static DocumentKey of(@Nullable String oid){
		// Leaves the variant null; use the two-argument form to tell apart variants of the same
		// oid.
		return new DocumentKey(oid, null);
	}

	@Nonnull
	public static DocumentKey of(@Nullable String oid, @Nullable String variant){
		return new DocumentKey(oid, variant);
	}

	@Nullable public String getOid(){ return this.oid; }
	@Nullable public String getVariant(){ return this.variant; }

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		if(o==null||getClass()!=o.getClass()) return false;
		DocumentKey documentKey = (DocumentKey)o;
		// Both fields are compared with Objects.equals, so null matches only null and no
		// NullPointerException arises.
		return Objects.equals(this.oid, documentKey.oid)&&
			   Objects.equals(this.variant, documentKey.variant);
	}

	@Override
	public int hashCode(){
		return Objects.hash(this.oid, this.variant);
	}

	@Override
	@Nonnull public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Document: ");
		builder.append(oid);
		// For oid "D1" and variant "v" the result is "Document: D1 (v)"; a blank variant adds
		// nothing.
		if(!StringSupport.isBlank(variant)){
			builder.append(" (");
			builder.append(variant);
			builder.append(")");
		}
		return builder.toString();
	}

	private DocumentKey(@Nullable String oid, @Nullable String variant){
		this.oid = oid;
		this.variant = variant;
	}

	@Nullable private final String oid;
	@Nullable private final String variant;
}
