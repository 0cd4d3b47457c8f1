/*
 * Models a MeasurementUnit element. OID and Name are attributes kept by the inherited helpers,
 * while an optional symbol and an ordered list of aliases are held here as child objects.
 * getRecognizedElements and deepCopy both walk those two children, symbol first. asReference turns
 * the unit into a reference element pointing at its OID.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that represents a {@code <MeasurementUnit>} element.
 * 
 * 
 */
public final class MeasurementUnit extends AbstractElement {

	public static final String ELEMENT = "MeasurementUnit";

	public static final String OID_ATTRIBUTE = "OID";
	public static final String NAME_ATTRIBUTE = "Name";

	/**
	 * Jackson writes this under "symbol" and leaves it out when it is null. It is the only
	 * optional single child, and the code below checks it for null before use.
	 */
	@JsonProperty("symbol")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable
	private Symbol symbol;

	@Nonnull
	@JsonProperty("aliases")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private final List<Alias> aliases = new ArrayList<>();

	@Override @Nonnull
	public String getElementName() {
		return ELEMENT;
	}

	@Nullable @JsonIgnore
	public MeasurementUnitReference asReference() {
		// Returns null when no OID is set. Otherwise, for an OID such as "U.KG", it returns a new
		// reference whose MeasurementUnitOID is "U.KG".
		String oid = getOid();
		return oid == null ? null : MeasurementUnitReference.fromOid(oid);
	}

	@Nullable @JsonIgnore
	public Symbol getSymbol() {
		return symbol;
	}

	@JsonIgnore
	public void setSymbol(@Nullable Symbol symbol) {
		this.symbol = symbol;
	}

	public void addAlias(@Nonnull Alias alias) {
		Objects.requireNonNull(alias);
		this.aliases.add(alias);
	}

	public void addAliases(@Nonnull Collection<Alias> aliases) {
		for (Alias alias : aliases) {
			addAlias(alias);
		}
	}

	@JsonIgnore @Nonnull
	public Collection<Alias> getAliases() {
		return Collections.unmodifiableList(aliases);
	}

	public boolean removeAlias(@Nonnull Alias alias) {
		return this.aliases.remove(alias);
	}

	public boolean removeAliases(@Nonnull Collection<Alias> aliases) {
		return this.aliases.removeAll(aliases);
	}

	public void clearAliases() {
		this.aliases.clear();
	}

	@Nullable @JsonIgnore
	public String getOid() {
		return getString(OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setOid(String oid) {
		setString(OID_ATTRIBUTE, oid);
	}

	@Nullable @JsonIgnore
	public String getName() {
		return getString(NAME_ATTRIBUTE);
	}

	@JsonIgnore
	public void setName(@Nullable String name) {
		setString(NAME_ATTRIBUTE, name);
	}

	@Override @Nonnull
	public Collection<AbstractElement> getRecognizedElements() {
		// Builds a fresh list on each call, with the symbol first when present and then the
		// aliases in order, so callers may change the list without affecting this unit.
		List<AbstractElement> elements = new ArrayList<>();
		if (symbol != null)
			elements.add(symbol);
		elements.addAll(aliases);
		return elements;
	}

	@Override @Nonnull
	public MeasurementUnit deepCopy() {
		MeasurementUnit copy = new MeasurementUnit();
		deepCopyCommon(copy);
		// The symbol and each alias are copied individually, so the copy holds its own child
		// objects rather than sharing them with this unit.
		if (symbol != null) {
			copy.setSymbol(symbol.deepCopy());
		}
		for (Alias alias : aliases) {
			copy.addAlias(alias.deepCopy());
		}
		return copy;
	}

	@Override
	public String toString() {
		// For Name "Kilogram" and OID "U.KG" this prints "Measurement Unit: Kilogram (U.KG)", and
		// an unset value prints as null.
		return "Measurement Unit: " + getName() + " (" + getOid() + ')';
	}
}
