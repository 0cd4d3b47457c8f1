/*
 * Wraps an ODM MeasurementUnitReference with an order number supplied by whoever constructs it,
 * rather than read from the reference, so every order accessor has a value. The unit OID is
 * exposed as raw text and resolved through the factory on demand.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.MeasurementUnitModel;
import net.sollatro.drawsome.cdisc.models.MeasurementUnitReferenceModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.data.ValueConverter;
import net.sollatro.drawsome.odm.models.MeasurementUnitReference;

public final class OdmMeasurementUnitReferenceModel implements MeasurementUnitReferenceModel {
    @Nonnull
    private final OdmModelFactory factory;

    @Nonnull
    private final MeasurementUnitReference reference;

    /**
     * Boxed once at construction from the int parameter, so getOrderNumber can meet its Nonnull
     * contract.
     */
    @Nonnull
    private final Integer orderNumber;

    OdmMeasurementUnitReferenceModel(@Nonnull final OdmModelFactory factory,
                                     @Nonnull final MeasurementUnitReference reference,
                                     final int orderNumber) {
        this.factory = factory;
        this.reference = reference;
        this.orderNumber = orderNumber;
    }

    @Nonnull
    public MeasurementUnitReference getReference() {
        return reference;
    }

    @Override
    @Nullable
    public String getMeasurementUnitText() {
        // The raw unit OID, available even when the factory has no matching unit.
        return reference.getMeasurementUnitOid();
    }

    @Override
    @Nullable
    public MeasurementUnitModel getMeasurementUnit() {
        // A null OID returns null without a factory lookup. Otherwise the unit is resolved on each
        // call.
        final String oid = reference.getMeasurementUnitOid();
        return (oid == null ? null : factory.getMeasurementUnitByOid(oid));
    }

    @Override
    @Nonnull
    public Integer getOrderNumber() {
        return orderNumber;
    }

    @Override
    public int getOrderNumberOrElse(final int defaultValue) {
        // The default is ignored because the order number is always set at construction.
        return orderNumber;
    }

    @Override
    @Nonnull
    public String getOrderNumberString() {
        // Rendered from the stored number instead of from an attribute string, which is why this
        // override can be Nonnull.
        return ValueConverter.toString(orderNumber);
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
