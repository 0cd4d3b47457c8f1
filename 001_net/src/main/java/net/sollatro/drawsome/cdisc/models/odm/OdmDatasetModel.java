/*
 * Adapts an ODM ItemGroup to the DatasetModel interface. Most properties are read straight from
 * the wrapped group, and several are gated on the define version that the factory reports.
 * Variables and value-level items are not built here: each instance takes its own slice of
 * factory-wide lazy maps keyed by dataset, then builds lookup indexes over that slice on first
 * use. Value-level data runs through two parallel pipelines, with and without inheritance, and
 * each has its own by-source and by-code-list indexes. Key variables merge variable-level keys
 * with keyed value-level items from supplementary qualifier datasets, except under version 1.0,
 * which reads a comma-separated legacy attribute.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.KeyVariables;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.DatasetClass;
import net.sollatro.drawsome.odm.models.DatasetSubclass;
import net.sollatro.drawsome.odm.models.Document;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.Prototype;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmDatasetModel implements DatasetModel {
    @Nonnull
    private final OdmModelFactory factory;
    @Nonnull
    private final ItemGroup itemGroup;
    /**
     * This dataset's own variables. It is the single source for the three variable indexes below,
     * so all of them see the same list.
     */
    @Nonnull
    private final Lazy<List<OdmVariableModel>> variables;
    /**
     * Index by OID, where one OID may map to several variables. Variables with a blank OID are
     * left out of this index but still appear in getVariables.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmVariableModel>>> variablesByOid;
    /**
     * Index by variable name; blank names are excluded, so getVariableNames only reports non-blank
     * names.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmVariableModel>>> variablesByName;
    /**
     * Index by the code list reference text on each variable, used by
     * getVariablesReferencingCodeList.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmVariableModel>>> variablesByCodeListOid;
    /**
     * Value-level items for this dataset from the factory's non-inheriting map; getSourceVariables
     * and the false branch of the value-level lookups read from it.
     */
    @Nonnull
    private final Lazy<List<OdmValueLevelModel>> valueLevelWithoutInheritance;
    /**
     * The same items taken from the factory's inheriting map; these fields are selected when
     * callers pass inheritByDefault as true.
     */
    @Nonnull
    private final Lazy<List<OdmValueLevelModel>> valueLevelWithInheritance;
    /**
     * Non-inherited value-level items keyed by their source variable; its key set is what
     * getSourceVariables returns.
     */
    @Nonnull
    private final Lazy<Map<OdmVariableModel, List<OdmValueLevelModel>>> valueLevelBySourceWithoutInheritance;
    @Nonnull
    private final Lazy<Map<OdmVariableModel, List<OdmValueLevelModel>>> valueLevelBySourceWithInheritance;
    /**
     * Value-level items keyed by code list reference text, one map per inheritance mode.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmValueLevelModel>>> valueLevelByCodeListOidWithoutInheritance;
    @Nonnull
    private final Lazy<Map<String, List<OdmValueLevelModel>>> valueLevelByCodeListOidWithInheritance;

    OdmDatasetModel(@Nonnull final OdmModelFactory factory, @Nonnull final ItemGroup itemGroup) {
        this.factory = factory;
        this.itemGroup = itemGroup;
        // The loader receives the factory's dataset-to-variables map once that map is resolved, so
        // the whole document is grouped once and each dataset only performs a lookup.
        this.variables = Lazy.newInstance(factory.getVariablesByDatasetLazy(), this::loadVariables);
        // The indexes chain on this.variables, so they must be created after it. Reordering these
        // assignments would pass a null source into Lazy.newInstance.
        this.variablesByOid = Lazy.newInstance(this.variables, this::groupVariablesByOid);
        this.variablesByName = Lazy.newInstance(this.variables, this::groupVariablesByName);
        this.variablesByCodeListOid = Lazy.newInstance(this.variables, this::groupVariablesByCodeListOid);
        // The boolean passed to the factory selects the inheriting or non-inheriting variant, and
        // the same instance loader serves both.
        this.valueLevelWithoutInheritance = Lazy.newInstance(
                factory.getValueLevelByDatasetLazy(false), this::loadValueLevel);
        this.valueLevelWithInheritance = Lazy.newInstance(
                factory.getValueLevelByDatasetLazy(true), this::loadValueLevel);
        // The grouping functions for value level are static because they use only the list they
        // are given.
        this.valueLevelBySourceWithoutInheritance = Lazy.newInstance(
                this.valueLevelWithoutInheritance, OdmDatasetModel::groupValueLevelBySourceVariable);
        this.valueLevelBySourceWithInheritance = Lazy.newInstance(
                this.valueLevelWithInheritance, OdmDatasetModel::groupValueLevelBySourceVariable);
        this.valueLevelByCodeListOidWithoutInheritance = Lazy.newInstance(
                this.valueLevelWithoutInheritance, OdmDatasetModel::groupValueLevelByCodeListOid);
        this.valueLevelByCodeListOidWithInheritance = Lazy.newInstance(
                this.valueLevelWithInheritance, OdmDatasetModel::groupValueLevelByCodeListOid);
    }

    @Nonnull
    private List<OdmVariableModel> loadVariables(@Nonnull final Map<OdmDatasetModel, List<OdmVariableModel>> variablesByDataset) {
        // The map is keyed by dataset instance. This class does not override equals, so the lookup
        // matches this exact object, and a dataset without variables gets an empty list.
        return variablesByDataset.getOrDefault(this, Collections.emptyList());
    }

    @Nonnull
    private Map<String, List<OdmVariableModel>> groupVariablesByOid(@Nonnull final List<OdmVariableModel> variables) {
        // The predicate drops entries whose OID is blank, so they cannot be found by OID.
        return MappingUtils.groupBy(variables, OdmVariableModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    private Map<String, List<OdmVariableModel>> groupVariablesByName(@Nonnull final List<OdmVariableModel> variables) {
        return MappingUtils.groupBy(variables, ItemModel::getName, n -> !StringSupport.isBlank(n), true);
    }

    @Nonnull
    private Map<String, List<OdmVariableModel>> groupVariablesByCodeListOid(@Nonnull final List<OdmVariableModel> variables) {
        // Groups by the code list text each variable carries; variables with no code list are
        // excluded.
        return MappingUtils.groupBy(variables, ItemModel::getCodeListText, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    private List<OdmValueLevelModel> loadValueLevel(
            @Nonnull final Map<OdmDatasetModel, List<OdmValueLevelModel>> valueLevelByDataset) {
        return valueLevelByDataset.getOrDefault(this, Collections.emptyList());
    }

    @Nonnull
    private static Map<OdmVariableModel, List<OdmValueLevelModel>> groupValueLevelBySourceVariable(@Nonnull final List<OdmValueLevelModel> items) {
        // Items without a source variable are dropped, so every key is a real variable that has at
        // least one item.
        return MappingUtils.groupBy(items, OdmValueLevelModel::getSourceVariable, Objects::nonNull);
    }

    @Nonnull
    private static Map<String, List<OdmValueLevelModel>> groupValueLevelByCodeListOid(@Nonnull final Collection<OdmValueLevelModel> items) {
        return MappingUtils.groupBy(items, OdmValueLevelModel::getCodeListText, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    public ItemGroup getItemGroup() {
        return this.itemGroup;
    }

    @Nullable
    public String getOid() {
        return this.itemGroup.getOid();
    }

    @Nullable
    @Override
    public String getName() {
        return this.itemGroup.getName();
    }

    @Nullable
    public String getDomain() {
        return this.itemGroup.getDomain();
    }

    @Nullable
    @Override
    public String getStandardText() {
        final DefineVersion defineVersion = this.getDefineVersion();

        // Standard references exist only from version 2.1. For example, under 2.0 compareTo
        // returns a negative value, the method returns null, and getStandard then also returns
        // null.
        return defineVersion.compareTo(DefineVersion.V2_1) < 0 ? null : this.itemGroup.getStandardOid();
    }

    @Nullable
    @Override
    public OdmStandardReferenceModel getStandard() {
        final String standardOid = this.getStandardText();

        // The OID is resolved to a model through the factory's standard lookup.
        return standardOid == null ? null : this.factory.getStandardReferenceByOid(standardOid);
    }

    @Nullable
    @Override
    public Boolean isNonStandard() {
        final DefineVersion defineVersion = this.getDefineVersion();

        // Returns null rather than false when the version lacks standards, so callers can tell an
        // unsupported attribute from a false one.
        return defineVersion.supportsStandards() ? this.itemGroup.isNonStandard() : null;
    }

    @Override
    public boolean isNonStandardOrElse(final boolean defaultValue) {
        final DefineVersion defineVersion = this.getDefineVersion();

        // On versions without standards support, the caller's default is returned and the
        // attribute is not read.
        return defineVersion.supportsStandards() ? this.itemGroup.isNonStandardOrElse(defaultValue) : defaultValue;
    }

    @Nullable
    @Override
    public String getIsNonStandardString() {
        final DefineVersion defineVersion = this.getDefineVersion();

        // Returns the raw attribute text rather than the parsed boolean.
        return defineVersion.supportsStandards() ? this.itemGroup.getString("def:IsNonStandard") : null;
    }

    @Nullable
    @Override
    public Boolean isHasNoData() {
        final DefineVersion defineVersion = this.getDefineVersion();

        // The HasNoData accessors follow the same pattern as the IsNonStandard ones: null, the
        // default, or null text when the version lacks support.
        return defineVersion.supportsHasNoData() ? this.itemGroup.isHasNoData() : null;
    }

    @Override
    public boolean isHasNoDataOrElse(final boolean defaultValue) {
        final DefineVersion defineVersion = this.getDefineVersion();

        return defineVersion.supportsHasNoData() ? this.itemGroup.isHasNoDataOrElse(defaultValue) : defaultValue;
    }

    @Nullable
    @Override
    public String getIsHasNoDataString() {
        final DefineVersion defineVersion = this.getDefineVersion();

        return defineVersion.supportsHasNoData() ? this.itemGroup.getString("def:HasNoData") : null;
    }

    @Nullable
    @Override
    public String getLabel() {
        final DefineVersion defineVersion = this.getDefineVersion();

        // Version 1.0 keeps the label in a legacy attribute; later versions flatten the localized
        // Description element to a string.
        if (defineVersion.compareTo(DefineVersion.V1_0) == 0) {
            return this.itemGroup.getLegacyLabel();
        }

        return LocalizedTextElement.toString(this.itemGroup.getDescription());
    }

    @Nullable
    @Override
    public String getClassification() {
        final DefineVersion defineVersion = this.getDefineVersion();

        // Where subclasses are supported, the class is an element and its name is returned, or
        // null if it is absent. Older versions fall back to the legacy class string.
        if (defineVersion.supportsSubclasses()) {
            return Optional.ofNullable(this.itemGroup.getDatasetClass())
                    .map(DatasetClass::getName)
                    .orElse(null);
        }

        return this.itemGroup.getLegacyDatasetClass();
    }

    @Nonnull
    @Override
    public Collection<String> getSubClassifications() {
        final DefineVersion defineVersion = this.getDefineVersion();

        if (defineVersion.supportsSubclasses()) {
            // A missing class element gives an empty list, and each subclass is reduced to its
            // name.
            return Optional.ofNullable(this.itemGroup.getDatasetClass())
                    .map(DatasetClass::getSubclasses)
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(DatasetSubclass::getName)
                    .collect(Collectors.toList());
        }

        // Versions without subclass support never report subclassifications.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public String getStructure() {
        return this.itemGroup.getStructure();
    }

    @Nullable
    @Override
    public String getPurpose() {
        return this.itemGroup.getPurpose();
    }

    @Nullable
    @Override
    public Boolean isRepeating() {
        return this.itemGroup.isRepeating();
    }

    @Override
    public boolean isRepeatingOrElse(final boolean defaultValue) {
        return this.itemGroup.isRepeatingOrElse(defaultValue);
    }

    @Nullable
    @Override
    public String getIsRepeatingString() {
        return this.itemGroup.getString("Repeating");
    }

    @Nullable
    @Override
    public Boolean isReferenceData() {
        return this.itemGroup.isReferenceData();
    }

    @Override
    public boolean isReferenceDataOrElse(final boolean defaultValue) {
        return this.itemGroup.isReferenceDataOrElse(defaultValue);
    }

    @Nullable
    @Override
    public String getIsReferenceDataString() {
        return this.itemGroup.getString("IsReferenceData");
    }

    @Nullable
    @Override
    public String getCommentText() {
        return this.itemGroup.getCommentOid();
    }

    @Nullable
    @Override
    public CommentModel getComment() {
        final String commentText = this.getCommentText();

        return commentText == null ? null : this.factory.getCommentByOid(commentText);
    }

    @Nullable
    public String getSasDatasetName() {
        return this.itemGroup.getSasDatasetName();
    }

    @Nullable
    public String getArchiveLocationId() {
        return this.itemGroup.getArchiveLocationId();
    }

    @Nonnull
    @Override
    public Collection<VariableModel> getVariables() {
        // Returns a read-only view over the lazily loaded list.
        return Collections.unmodifiableCollection(this.variables.get());
    }

    @Nullable
    public OdmVariableModel getVariableByOid(@Nonnull final String oid) {
        // When several variables share the OID, the first in index order wins; returns null if
        // none matches.
        return this.getVariablesByOid(oid).stream().findFirst().orElse(null);
    }

    @Nonnull
    public Collection<OdmVariableModel> getVariablesByOid(@Nonnull final String oid) {
        final Collection<OdmVariableModel> found = this.variablesByOid.get().get(oid);

        if (found == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    @Nonnull
    @Override
    public Set<String> getVariableNames() {
        return Collections.unmodifiableSet(this.variablesByName.get().keySet());
    }

    @Nullable
    @Override
    public OdmVariableModel getVariableByName(@Nonnull final String name) {
        // Only non-blank names are indexed, so a blank name always returns null.
        final Collection<OdmVariableModel> found = this.variablesByName.get().get(name);

        if (found == null) {
            return null;
        }

        // For duplicate names, the first variable in the group is returned.
        return found.stream().findFirst().orElse(null);
    }

    @Nonnull
    @Override
    public Collection<VariableModel> getVariablesByName(@Nonnull final String name) {
        final Collection<OdmVariableModel> found = this.variablesByName.get().get(name);

        if (found == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    @Nonnull
    @Override
    public Collection<VariableModel> getSourceVariables() {
        // Always uses the non-inheriting index, so only variables with their own value-level items
        // are listed, whatever the inheritance mode.
        return Collections.unmodifiableCollection(this.valueLevelBySourceWithoutInheritance.get().keySet());
    }

    @Nonnull
    @Override
    public Collection<VariableModel> getVariablesReferencingCodeList(@Nonnull final String codeListOid) {
        final List<OdmVariableModel> results = this.variablesByCodeListOid.get().get(codeListOid);

        if (results == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(results);
    }

    @Nonnull
    @Override
    public Collection<ValueLevelModel> getValueLevel(final boolean inheritByDefault) {
        // The flag picks which of the two lazily loaded lists is exposed.
        final Lazy<List<OdmValueLevelModel>> lazy = inheritByDefault
                ? this.valueLevelWithInheritance
                : this.valueLevelWithoutInheritance;

        return Collections.unmodifiableList(lazy.get());
    }

    @Nonnull
    Collection<ValueLevelModel> getValueLevel(
            @Nonnull final OdmVariableModel sourceVariable, final boolean inheritByDefault) {
        final Lazy<Map<OdmVariableModel, List<OdmValueLevelModel>>> lazy = inheritByDefault
                ? this.valueLevelBySourceWithInheritance
                : this.valueLevelBySourceWithoutInheritance;

        final Map<OdmVariableModel, List<OdmValueLevelModel>> lookup = lazy.get();

        // A variable with no value-level items of its own is not a key in the index and gets an
        // empty list.
        final List<OdmValueLevelModel> items = lookup.getOrDefault(sourceVariable, Collections.emptyList());

        return Collections.unmodifiableList(items);
    }

    @Nonnull
    @Override
    public Collection<ValueLevelModel> getValueLevelReferencingCodeList(
            @Nonnull final String codeListOid, final boolean inheritByDefault) {
        final Lazy<Map<String, List<OdmValueLevelModel>>> lazy = inheritByDefault
                ? this.valueLevelByCodeListOidWithInheritance
                : this.valueLevelByCodeListOidWithoutInheritance;

        final Map<String, List<OdmValueLevelModel>> lookup = lazy.get();
        // A code list OID that nothing references is absent from the map, so null becomes an empty
        // collection below.
        final List<OdmValueLevelModel> results = lookup.get(codeListOid);

        if (results == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(results);
    }

    @Nonnull
    @Override
    public List<ItemModel> getKeyVariables(@Nonnull final Collection<DatasetModel> suppqualDatasets) {
        final DefineVersion defineVersion = this.getDefineVersion();

        // Define 1.0 stores keys as a comma-separated attribute rather than as key sequences on
        // items.
        if (defineVersion == DefineVersion.V1_0) {
            final String domainKeys = this.itemGroup.getLegacyDomainKeys();

            if (domainKeys == null) {
                return Collections.emptyList();
            }

            // For "STUDYID, USUBJID,,AESEQ", the split gives four parts. The empty part is dropped
            // after stripping, and each remaining name is resolved through getVariableByName.
            // Names that match no variable are dropped silently, and the order follows the
            // attribute.
            final List<ItemModel> keys = Arrays.stream(StringSupport.split(domainKeys, ','))
                    .map(StringSupport::stripToNull)
                    .filter(Objects::nonNull)
                    .map(this::getVariableByName)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            return Collections.unmodifiableList(keys);
        }

        final Stream<VariableModel> variableKeys = this.getVariableLevelKeys();
        final Stream<ValueLevelModel> valueLevelKeys = this.getValueLevelKeys(suppqualDatasets);

        // Variable keys and value-level keys are merged and then ordered by key sequence, so their
        // relative order comes from the sequence values, not from where they came from.
        final List<ItemModel> keys = Stream
                .concat(variableKeys, valueLevelKeys)
                .sorted(ItemModel.getKeySequenceComparator())
                .collect(Collectors.toList());

        return Collections.unmodifiableList(keys);
    }

    @Nonnull
    private Stream<VariableModel> getVariableLevelKeys() {
        // A variable counts as a key only when it has a key sequence.
        return this.getVariables().stream().filter((final VariableModel v) -> v.getKeySequence() != null);
    }

    @Nonnull
    private Stream<ValueLevelModel> getValueLevelKeys(@Nonnull final Collection<DatasetModel> suppqualDatasets) {
        if (suppqualDatasets.isEmpty()) {
            return Stream.empty();
        }

        // For each supplementary dataset, its QVAL variable's non-inherited value-level items are
        // taken. Datasets without QVAL are skipped, and only items with both a key sequence and a
        // QNAM are kept.
        return suppqualDatasets.stream()
                .map(DatasetModel::getQvalVariable)
                .filter(Objects::nonNull)
                .map((final VariableModel v) -> v.getValueLevel(false))
                .flatMap(Collection::stream)
                .filter((final ValueLevelModel vlm) -> vlm.getKeySequence() != null)
                .filter((final ValueLevelModel vlm) -> vlm.getQnam() != null);
    }

    @Nonnull
    private DefineVersion getDefineVersion() {
        // The version is read from the factory on each call and is not cached on this instance.
        return this.factory.getDefineMetadata().getVersion();
    }

    @Nullable
    @Override
    public String getKeyVariablesString(@Nonnull final Collection<DatasetModel> suppqualDatasets) {
        final List<ItemModel> keys = this.getKeyVariables(suppqualDatasets);

        // Returns null rather than an empty string when there are no keys.
        if (keys.isEmpty()) {
            return null;
        }

        // Each key is encoded by KeyVariables.encode and the results are joined with a comma and a
        // space.
        return keys.stream()
                .map(KeyVariables::encode)
                .collect(Collectors.joining(", "));
    }

    @Override
    public boolean isPrototype() {
        final String oid = this.getOid();

        // True when any prototype in the metadata version names this group's OID; a missing
        // metadata version gives an empty prototype list and so false.
        return Optional.ofNullable(this.factory.getMetadataVersion())
                .map(MetadataVersion::getPrototypes)
                .orElse(Collections.emptyList())
                .stream()
                .map(Prototype::getItemGroupOid)
                .anyMatch((final String i) -> Objects.equals(oid, i));
    }

    @Nullable
    @Override
    public String getDocumentText() {
        // Returns the referenced document's id, or null if the group has no document.
        return Optional.ofNullable(this.itemGroup.getDocument()).map(Document::getId).orElse(null);
    }

    @Nullable
    @Override
    public OdmDocumentModel getDocument() {
        // The factory turns the Document element into its model.
        return Optional.ofNullable(this.itemGroup.getDocument())
                .map(this.factory::getDocument)
                .orElse(null);
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        // This adapter carries no extension data and always returns an empty bag.
        return Bags.emptyBag();
    }
}
