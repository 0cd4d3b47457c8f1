/*
 * Converts an ODM document's metadata version into a DomainConfiguration holding one
 * DomainDescription per item group, in item group order. Each description takes the group's name
 * and, when a prototype refers to the group's OID, is marked as a prototype and gets criteria
 * parsed from that prototype's dataset name, key variables, class and subclass. A document without
 * a study or metadata version yields a configuration built without any domains and without setting
 * the legacy flag.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.Prototype;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A factory for {@link DomainConfiguration} instances.
 **/
public final class DomainConfigurationFactory {
    private DomainConfigurationFactory() {}

    /**
     * Gets a new factory instance.
     *
     * @return an instance
     **/
    @Nonnull
    public static DomainConfigurationFactory newInstance() {
        return new DomainConfigurationFactory();
    }

    /**
     * Gets a domain configuration for the provided CDISC metadata standard.
     *
     * @param standard the metadata, or {@code null}
     * @return a configuration
     **/
    @Nonnull
    public DomainConfiguration fromStandard(@Nullable OdmDocument standard) {
        DomainConfiguration.Builder builder = DomainConfiguration.builder();

        MetadataVersion version =
            Optional.ofNullable(standard)
                .map(OdmDocument::getStudy)
                .map(Study::getMetadataVersion)
                .orElse(null);

        if (version == null)
            return builder.build();

        // Set only when metadata exists; ConfiguredDomainResolver passes this flag to each scorer
        // it builds.
        builder.setLegacy(true);

        // Keyed by the prototype's item group OID; when two prototypes share an OID, the merge
        // function keeps the later one.
        Map<String, Prototype> prototypeLookup =
            version.getPrototypes()
                .stream()
                .collect(Collectors.toMap(Prototype::getItemGroupOid, x -> x, (x, y) -> y, LinkedHashMap::new));

        // Every item group yields a description, even without a prototype, in which case it has
        // empty criteria and is not a prototype.
        for (ItemGroup itemGroup : version.getItemGroups()) {
            DomainDescription domain = getDomain(prototypeLookup, itemGroup);
            builder.addDomain(domain);
        }

        return builder.build();
    }

    @Nonnull
    private static DomainDescription getDomain(
        @Nonnull Map<String, Prototype> prototypeLookup, @Nonnull ItemGroup itemGroup) {
        DomainDescription.Builder builder = DomainDescription.builder();
        builder.setName(itemGroup.getName());

        Prototype prototype = prototypeLookup.get(itemGroup.getOid());
        builder.setPrototype(prototype != null);

        DomainCriteria domainCriteria = getDomainCriteria(prototype);
        builder.setCriteria(domainCriteria);

        return builder.build();
    }

    @Nonnull
    private static DomainCriteria getDomainCriteria(@Nullable Prototype prototype) {
        // Item groups with no prototype get criteria holding no expectations.
        if (prototype == null)
            return DomainCriteria.builder().build();

        DomainMemberCriteriaParser parser = DomainMemberCriteriaParser.newInstance();

        DomainCriteria.Builder builder = DomainCriteria.builder();

        // The dataset name passes through toRegex, so "LB*" becomes "LB.*".
        if (!StringSupport.isBlank(prototype.getDatasetName()))
            builder.addDataset(parser.toRegex(prototype.getDatasetName()));

        // parse returns null for blank or empty key variables, so null may be stored here and the
        // fallback check is skipped.
        DomainMemberCriteria variableCriteria = parser.parse(prototype.getKeyVariables());
        builder.setVariables(variableCriteria);
        if (variableCriteria != null && hasFallback(prototype, variableCriteria))
            builder.setFallback(true);

        DomainMemberCriteria classCriteria = parser.parse(prototype.getDatasetClass());
        builder.setClasses(classCriteria);

        DomainMemberCriteria subclassCriteria = parser.parse(prototype.getDatasetSubclass());
        builder.setSubclasses(subclassCriteria);

        return builder.build();
    }

    // A prototype without a dataset name whose only variable criterion is a wildcard acts as a fallback
    private static boolean hasFallback(@Nonnull Prototype prototype, @Nonnull DomainMemberCriteria criteria) {
        // A prototype with its own dataset name is never a fallback.
        if (!StringSupport.isBlank(prototype.getDatasetName()))
            return false;

        // Key variables "*" parse to a single inclusion ".*" and give true; "*,-STUDYID" adds an
        // exclusion and gives false.
        if (criteria.getRequired().isEmpty() && criteria.getInclusions().size() == 1 && criteria.getExclusions().isEmpty())
            return criteria.getInclusions().stream().anyMatch(".*"::equals);

        return false;
    }
}
