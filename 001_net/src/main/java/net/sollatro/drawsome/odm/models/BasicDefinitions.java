/*
 * Keeps the measurement units of a BasicDefinitions element in an ElementLookup that the
 * constructor creates, keyed by each unit's OID. The add, lookup and remove methods all delegate
 * to that lookup, and getMeasurementUnit resolves a MeasurementUnitReference to a unit through its
 * OID. The same lookup feeds JSON output, the tree view of children and deepCopy.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Basic definitions, holding the measurement units.
 */
public final class BasicDefinitions extends AbstractElement {

    public static final String ELEMENT = "BasicDefinitions";

    //
    //
    //
    // define.xml properties
    //
    //
    //

    /**
     * Lookup containing measurement units.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<MeasurementUnit> measurementUnits;

    //
    //
    //
    // Basics
    //
    //
    //

    public BasicDefinitions() {

        // Keys come from MeasurementUnit::getOid, so units are indexed by OID; the field is final,
        // so this one lookup serves the object's whole life.
        measurementUnits = ElementLookup.newInstance(MeasurementUnit.class,
                                                     MeasurementUnit::getOid);

    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    //
    //
    //
    // Mappings and lookups
    //
    //
    //

    @JsonProperty("measurementUnits")
    private Collection<MeasurementUnit> getMeasurementUnitsInitializer() {
        // The field itself is @JsonIgnore, so Jackson writes the units under "measurementUnits"
        // through this private getter instead.
        return measurementUnits.getElements();
    }

    public void addMeasurementUnit(@Nonnull final MeasurementUnit element) {
        measurementUnits.add(element);
    }

    public void addMeasurementUnits(@Nonnull final Collection<MeasurementUnit> elements) {
        measurementUnits.addAll(elements);
    }

    @Nullable
    public MeasurementUnit getMeasurementUnit(@Nullable final MeasurementUnitReference reference) {
        // Any step can end the chain with null: a null reference, a reference whose unit OID is
        // null, or an OID with no match. For example, a reference naming "MU.KG" returns whatever
        // getMeasurementUnitByOid("MU.KG") finds.
        return Optional.ofNullable(reference)
                       .map(MeasurementUnitReference::getMeasurementUnitOid)
                       .map(this::getMeasurementUnitByOid)
                       .orElse(null);
    }

    @Nullable
    public MeasurementUnit getMeasurementUnitByOid(@Nonnull final String oid) {
        return measurementUnits.getElement(oid);
    }

    @Nonnull
    public Collection<MeasurementUnit> getMeasurementUnitsByOid(@Nonnull final String oid) {
        // This is the collection form of the OID lookup and is declared non-null, unlike
        // getMeasurementUnitByOid, which returns one nullable unit.
        return measurementUnits.getElements(oid);
    }

    @JsonIgnore
    @Nonnull
    public Collection<MeasurementUnit> getMeasurementUnits() {
        // Returns a read-only view; modifying it throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(measurementUnits.getElements());
    }

    @Nonnull
    public Collection<MeasurementUnit> removeMeasurementUnitsByOid(@Nonnull final String oid) {
        return measurementUnits.remove(oid);
    }

    public boolean removeMeasurementUnit(@Nonnull final MeasurementUnit element) {
        return measurementUnits.remove(element);
    }

    public boolean removeMeasurementUnits(@Nonnull final Collection<MeasurementUnit> elements) {
        return measurementUnits.removeAll(elements);
    }

    public void clearMeasurementUnits() {
        measurementUnits.clear();
    }

    //
    //
    //
    // Tree methods
    //
    //
    //

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {

        // Children are returned as an unmodifiable view

        return Collections.unmodifiableCollection(measurementUnits.getElements());

    }

    //
    //
    //
    // Factory methods
    //
    //
    //

    @Nonnull
    @Override
    public BasicDefinitions deepCopy() {

        BasicDefinitions copy = new BasicDefinitions();

        // Set common properties
        deepCopyCommon(copy);

        // Set unique properties

        for (MeasurementUnit measurementUnit : measurementUnits.getElements()) {
            // Each unit is copied separately and added again, so the copy's lookup takes its OID
            // keys from the copied units.
            copy.addMeasurementUnit(measurementUnit.deepCopy());
        }

        return copy;
    }

    @Override
    public String toString() {
        return "BasicDefinitions";
    }
}
