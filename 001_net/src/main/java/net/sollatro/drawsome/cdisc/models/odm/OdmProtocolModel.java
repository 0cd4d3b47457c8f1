/*
 * Wraps an ODM Protocol as a ProtocolModel and turns each study event reference into an
 * OdmStudyEventReferenceModel that shares this object's factory. One Lazy builds that list, and a
 * second Lazy groups the same list by study event OID for lookups. Description and aliases are
 * read from the protocol on each call.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ProtocolModel;
import net.sollatro.drawsome.cdisc.models.StudyEventReferenceModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.Protocol;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmProtocolModel implements ProtocolModel {

    @Nonnull
    private final OdmModelFactory factory;
    @Nonnull
    private final Protocol protocol;

    /**
     * The method reference is bound to this, so it reads protocol only when the Lazy invokes it,
     * after the constructor has assigned the field.
     */
    @Nonnull
    private final Lazy<List<StudyEventReferenceModel>> studyEventReferences = Lazy.newInstance(this::loadStudyEventReferences);
    @Nonnull
    private final Lazy<Map<String, List<StudyEventReferenceModel>>> studyEventReferencesByOid;

    {
        // Java runs field initializers and instance blocks in textual order, so this block must
        // stay below studyEventReferences; placed above it, it would receive null.
        studyEventReferencesByOid = Lazy.newInstance(studyEventReferences, OdmProtocolModel::groupStudyEventReferenceByOid);
    }

    OdmProtocolModel(@Nonnull final OdmModelFactory factory, @Nonnull final Protocol protocol) {
        this.factory = factory;
        this.protocol = protocol;
    }

    @Nonnull
    private List<StudyEventReferenceModel> loadStudyEventReferences() {
        return MappingUtils.map(protocol.getStudyEventReferences(), r -> new OdmStudyEventReferenceModel(factory, r));
    }

    @Nonnull
    private static Map<String, List<StudyEventReferenceModel>> groupStudyEventReferenceByOid(@Nonnull final Collection<StudyEventReferenceModel> references) {
        // Uses each reference's study event OID as the key, with a key predicate that is false for
        // blank OIDs.
        return MappingUtils.groupBy(references, StudyEventReferenceModel::getStudyEventText, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    public Protocol getProtocol() {
        return this.protocol;
    }

    @Nullable
    public String getDescription() {
        return LocalizedTextElement.toString(this.protocol.getDescription());
    }

    @Nonnull
    public Collection<String> getAliases() {
        // The filter runs on the mapped alias name, so aliases whose name is blank are left out.
        return MappingUtils.mapAndFilter(this.protocol.getAliases(), a -> a.getName(), a -> !StringSupport.isBlank(a));
    }

    @Nonnull
    public Collection<StudyEventReferenceModel> getStudyEventReferences() {
        return this.studyEventReferences.get();
    }

    @Nonnull
    public Collection<StudyEventReferenceModel> getStudyEventReferencesByOid(@Nonnull final String oid) {
        // An unknown OID yields an empty list, never null. Example: references to SE1, SE1 and SE2
        // give two models for SE1 and an empty list for SE3.
        return this.studyEventReferencesByOid.get().getOrDefault(oid, Collections.emptyList());
    }

    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
