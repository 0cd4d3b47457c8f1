/*
 * Immutable key identifying a comment by oid and optional variant, with value equality over both
 * fields so it can serve as a map key.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class CommentKey implements ModelKey{
	@Nonnull
	public static CommentKey of(@Nullable String oid){
		// Leaves the variant null, which equals only keys whose variant is also null.
		return new CommentKey(oid, null);
	}

	@Nonnull
	public static CommentKey of(@Nullable String oid, @Nullable String variant){
		return new CommentKey(oid, variant);
	}

	@Nullable public String getOid(){ return this.oid; }
	@Nullable public String getVariant(){ return this.variant; }

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		// The getClass comparison means a CommentKey never equals a key of another type holding
		// the same oid and variant.
		if(o==null||getClass()!=o.getClass()) return false;
		CommentKey commentKey = (CommentKey)o;
		return Objects.equals(this.oid, commentKey.oid)&&
			   Objects.equals(this.variant, commentKey.variant);
	}

	@Override
	public int hashCode(){
		return Objects.hash(this.oid, this.variant);
	}

	@Override
	@Nonnull public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Comment: ");
		builder.append(oid);
		// Oid "COM1" with variant "v" prints "Comment: COM1 (v)", and with a null or blank variant
		// just "Comment: COM1".
		if(!StringSupport.isBlank(variant)){
			builder.append(" (");
			builder.append(variant);
			builder.append(")");
		}
		return builder.toString();
	}

	private CommentKey(@Nullable String oid, @Nullable String variant){
		this.oid = oid;
		this.variant = variant;
	}

	@Nullable private final String oid;
	@Nullable private final String variant;
}
