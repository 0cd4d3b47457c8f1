/*
 * Immutable key for a code list made of an oid, an optional NCI code and an optional variant, all
 * three taking part in equality and hashing. It also builds TermKey values for a term inside this
 * list, choosing which of the term's identifiers go into the key.
 */
package net.sollatro.drawsome.cdisc.models.keys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.utils.StringSupport;

public final class CodeListKey implements ModelKey{
	public static CodeListKey of(@Nullable String oid){
		return new CodeListKey(oid, null, null);
	}

	public static CodeListKey of(@Nullable String oid, @Nullable String nciCode){
		return new CodeListKey(oid, nciCode, null);
	}

	public static CodeListKey of(@Nullable String oid, @Nullable String nciCode, @Nullable String variant){
		return new CodeListKey(oid, nciCode, variant);
	}

	@Nullable public String getOid(){ return oid; }
	@Nullable public String getNciCode(){ return nciCode; }
	@Nullable public String getVariant(){ return variant; }

	/**
	 * Passes the term's coded value and null in place of its NCI code. The two sibling methods
	 * pass the NCI code alone, or both values.
	 */
	@Nonnull public TermKey newCodedValueOnlyTermKey(@Nonnull TermModel term){
		return TermKey.of(this, term.getCodedValue(), null);
	}

	@Nonnull public TermKey newNciCodeOnlyTermKey(@Nonnull TermModel term){
		return TermKey.of(this, null, term.getNciCode());
	}

	@Nonnull public TermKey newCodedValueAndNciCodeTermKey(@Nonnull TermModel term){
		return TermKey.of(this, term.getCodedValue(), term.getNciCode());
	}

	@Override
	public boolean equals(@Nullable Object o){
		if(this==o) return true;
		// Exact class match, so a CodeListKey never equals another key type sharing the same oid.
		if(o==null||getClass()!=o.getClass()) return false;
		CodeListKey that = (CodeListKey)o;
		return Objects.equals(oid, that.oid)&&
				Objects.equals(nciCode, that.nciCode)&&
				Objects.equals(variant, that.variant);
	}

	@Override
	public int hashCode(){
		return Objects.hash(oid, nciCode, variant);
	}

	/**
	 * Joins the non-blank parts with spaces: oid "CL.A", NCI code "C1" and a null variant give
	 * "Code List: CL.A (C1)". The oid is always added, so a null oid prints as "null".
	 */
	@Override @Nonnull public String toString(){
		List<String> extras = new ArrayList<>();
		extras.add(oid);
		if(!StringSupport.isBlank(nciCode)) extras.add("(" + nciCode + ")");
		if(!StringSupport.isBlank(variant)) extras.add("(" + variant + ")");
		return "Code List: " + String.join(" ", extras);
	}

	private CodeListKey(@Nullable String oid, @Nullable String nciCode, @Nullable String variant){
		this.oid = oid;
		this.nciCode = nciCode;
		this.variant = variant;
	}

	@Nullable private final String oid;
	@Nullable private final String nciCode;
	@Nullable private final String variant;
}
