/*
 * Models a MeasurementUnitRef element whose only state is the MeasurementUnitOID attribute, stored
 * through inherited helpers. It has no children, so getRecognizedElements is empty and deepCopy
 * needs only deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that represents a {@code <MeasurementUnitRef>} element.
 * 
 * 
 */
public final class MeasurementUnitReference extends AbstractElement {

	public static final String ELEMENT = "MeasurementUnitRef";

	public static final String MEASUREMENT_UNIT_OID_ATTRIBUTE = "MeasurementUnitOID";

	/**
	 * MeasurementUnit.asReference calls this with the unit's own OID, after ruling out a null OID.
	 */
	@Nonnull
	public static MeasurementUnitReference fromOid(@Nonnull String oid) {
		MeasurementUnitReference reference = new MeasurementUnitReference();
		reference.setMeasurementUnitOid(oid);
		return reference;
	}

	@Override @Nonnull
	public String getElementName() {
		return ELEMENT;
	}

	@Nullable @JsonIgnore
	public String getMeasurementUnitOid() {
		return getString(MEASUREMENT_UNIT_OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setMeasurementUnitOid(@Nullable String oid) {
		setString(MEASUREMENT_UNIT_OID_ATTRIBUTE, oid);
	}

	@Override @Nonnull
	public Collection<AbstractElement> getRecognizedElements() {
		// Returns a shared immutable empty list, so callers must not add to it.
		return Collections.emptyList();
	}

	@Override @Nonnull
	public MeasurementUnitReference deepCopy() {
		MeasurementUnitReference reference = new MeasurementUnitReference();
		deepCopyCommon(reference);
		return reference;
	}

	@Override
	public String toString() {
		// For MeasurementUnitOID "U.KG" this prints "-> Measurement Unit (U.KG)", and it prints
		// null in the parentheses when the attribute is unset.
		return "-> Measurement Unit (" + getMeasurementUnitOid() + ')';
	}
}
