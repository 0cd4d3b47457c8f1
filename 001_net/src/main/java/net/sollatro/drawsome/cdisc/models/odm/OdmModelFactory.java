package net.sollatro.drawsome.cdisc.models.odm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.metadata.DefineMetadataExtractor;
import net.sollatro.drawsome.cdisc.metadata.DefinePrefixes;
import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.models.ArmDisplayModel;
import net.sollatro.drawsome.cdisc.models.ArmResultModel;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.ConditionModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.DictionaryModel;
import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.DocumentType;
import net.sollatro.drawsome.cdisc.models.FormModel;
import net.sollatro.drawsome.cdisc.models.FormSectionModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.MeasurementUnitModel;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ProtocolModel;
import net.sollatro.drawsome.cdisc.models.QuestionModel;
import net.sollatro.drawsome.cdisc.models.StandardReferenceModel;
import net.sollatro.drawsome.cdisc.models.StudyEventModel;
import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.models.enums.CheckComparator;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.odm.models.AnalysisResultDisplay;
import net.sollatro.drawsome.odm.models.AnalysisResultDisplays;
import net.sollatro.drawsome.odm.models.AnnotatedCrf;
import net.sollatro.drawsome.odm.models.BasicDefinitions;
import net.sollatro.drawsome.odm.models.CheckValue;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.Condition;
import net.sollatro.drawsome.odm.models.Document;
import net.sollatro.drawsome.odm.models.Form;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.MeasurementUnit;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.Standards;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.odm.models.StudyEvent;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.drawsome.odm.models.ValueListReference;
import net.sollatro.drawsome.odm.models.WhereClause;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Implements ModelFactory over ODM objects. Apart from the Lazy caches, all state is fixed in the
 * constructor. The dataset and value-level models receive this factory and read its
 * package-private Lazy accessors, so the indexes built here are shared with them.
 */
public final class OdmModelFactory implements ModelFactory
{
    /**
     * Main document, which may be null. Every loader reaches it through Optional or a null check,
     * so a null document yields empty collections or null results rather than a failure.
     */
    @Nullable
    private final OdmDocument document;
    /**
     * Extracted once in the constructor. Its Define version decides whether the 1.0 branches in
     * comments, methods and where clauses are taken.
     */
    @Nonnull
    private final DefineMetadata defineMetadata;
    /**
     * Searched after the main document, in the order they were added, both when resolving a
     * variable's value list (the first document that resolves it wins) and when collecting orphan
     * value lists.
     */
    @Nonnull
    private final List<OdmDocument> valueLevelDocuments;
    /**
     * Contribute extra code lists and dictionaries, appended after the main document's own, in the
     * order they were added. They play no part in any other lookup.
     */
    @Nonnull
    private final List<OdmDocument> terminologyDocuments;
    /**
     * Never null: the constructor substitutes a default-built lookup when the builder left it
     * unset. The same instance is handed to every variable and value-level model.
     */
    @Nonnull
    private final ExpectedCodeListLookup expectedCodeListLookup;

    /**
     * Built from the main document on first use and shared by every document getter, so all
     * documents are classified by one instance.
     */
    @Nonnull
    private final Lazy<DocumentClassifier> documentClassifier =
            Lazy.newInstance(this::createDocumentClassifier);
    /**
     * Root of the dataset chain. Resolving variables, value-level data or any of their indexes
     * forces this list first.
     */
    @Nonnull
    private final Lazy<List<OdmDatasetModel>> datasets =
            Lazy.newInstance(this::loadDatasets);
    /**
     * OID index. Blank OIDs are kept out by the key filter, and duplicate OIDs stay together in
     * one list in source order.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmDatasetModel>>> datasetsByOid =
            Lazy.newInstance(datasets, OdmModelFactory::groupDatasetsByOid);
    /**
     * Name index with the same blank-key and duplicate handling as the OID index.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmDatasetModel>>> datasetsByName =
            Lazy.newInstance(datasets, OdmModelFactory::groupDatasetsByName);
    /**
     * Getting this index asks each dataset model for its variables and its inheriting value-level
     * rows. That reaches back into the variable and value-level caches, so the first code-list
     * query here can force most of the dataset chain.
     */
    @Nonnull
    private final Lazy<Map<String, Set<OdmDatasetModel>>> datasetsByCodeListOid =
            Lazy.newInstance(datasets, OdmModelFactory::groupDatasetByCodeListOid);
    /**
     * Includes variables for items referenced by a dataset and also for items no dataset
     * references; the latter carry a null dataset.
     */
    @Nonnull
    private final Lazy<List<OdmVariableModel>> variables =
            Lazy.newInstance(datasets, this::loadVariables);
    /**
     * Exposed to dataset models through getVariablesByDatasetLazy. Variables with a null dataset
     * are dropped by the nonNull key filter.
     */
    @Nonnull
    private final Lazy<Map<OdmDatasetModel, List<OdmVariableModel>>> variablesByDataset =
            Lazy.newInstance(variables, OdmModelFactory::groupVariablesByDataset);
    /**
     * Shared source for both value-level views, so value lists are searched and where clauses
     * resolved only once.
     */
    @Nonnull
    private final Lazy<List<OdmValueLevelData>> valueLevelData =
            Lazy.newInstance(variables, this::loadValueLevel);
    /**
     * Same rows as the inheriting view, each wrapped with the inheritance flag set to false.
     */
    @Nonnull
    private final Lazy<List<OdmValueLevelModel>> valueLevelWithoutInheritance =
            Lazy.newInstance(valueLevelData, OdmModelFactory::mapValueLevelWithoutInheritance);
    /**
     * Same rows as the non-inheriting view, each wrapped with the inheritance flag set to true.
     */
    @Nonnull
    private final Lazy<List<OdmValueLevelModel>> valueLevelWithInheritance =
            Lazy.newInstance(valueLevelData, OdmModelFactory::mapValueLevelWithInheritance);
    /**
     * Per-dataset index of the non-inheriting view. Rows built from orphan value lists have no
     * dataset and are excluded.
     */
    @Nonnull
    private final Lazy<Map<OdmDatasetModel, List<OdmValueLevelModel>>> valueLevelByDatasetWithoutInheritance =
            Lazy.newInstance(valueLevelWithoutInheritance, OdmModelFactory::groupValueLevelByDataset);
    /**
     * Per-dataset index of the inheriting view, selected by getValueLevelByDatasetLazy(true).
     */
    @Nonnull
    private final Lazy<Map<OdmDatasetModel, List<OdmValueLevelModel>>> valueLevelByDatasetWithInheritance =
            Lazy.newInstance(valueLevelWithInheritance, OdmModelFactory::groupValueLevelByDataset);
    /**
     * Raw code lists of every source before they are split. An entry with an external code list
     * becomes a dictionary; every other entry becomes a code list.
     */
    @Nonnull
    private final Lazy<Collection<CodeList>> codeListsAndDictionaries =
            Lazy.newInstance(this::loadCodeListsAndDictionaries);
    /**
     * Code lists only, i.e. the raw entries with no external code list.
     */
    @Nonnull
    private final Lazy<List<OdmCodeListModel>> codeLists =
            Lazy.newInstance(codeListsAndDictionaries, this::loadCodeLists);
    /**
     * Code-list index by OID. Because the main document's lists come first, a lookup by an OID
     * that several documents share returns the main document's list.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmCodeListModel>>> codeListsByOid =
            Lazy.newInstance(codeLists, OdmModelFactory::groupCodeListsByOid);
    /**
     * Code-list index by NCI code, with blank codes excluded.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmCodeListModel>>> codeListsByNciCode =
            Lazy.newInstance(codeLists, OdmModelFactory::groupCodeListsByNciCode);
    /**
     * Code-list index by name, with blank names excluded.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmCodeListModel>>> codeListsByName =
            Lazy.newInstance(codeLists, OdmModelFactory::groupCodeListsByName);
    /**
     * Dictionaries only, i.e. the raw entries that carry an external code list.
     */
    @Nonnull
    private final Lazy<List<OdmDictionaryModel>> dictionaries =
            Lazy.newInstance(codeListsAndDictionaries, this::loadDictionaries);
    /**
     * Dictionary index by OID, with blank OIDs excluded.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmDictionaryModel>>> dictionariesByOid =
            Lazy.newInstance(dictionaries, OdmModelFactory::groupDictionariesByOid);
    /**
     * Keyed by the dictionary value (getDictionary), not by a name attribute, so
     * getDictionaryByName matches against that value.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmDictionaryModel>>> dictionariesByName =
            Lazy.newInstance(dictionaries, OdmModelFactory::groupDictionariesByName);
    /**
     * Terms flattened from every code list, in code-list order, keeping only OdmTermModel
     * instances.
     */
    @Nonnull
    private final Lazy<List<OdmTermModel>> terms =
            Lazy.newInstance(codeLists, OdmModelFactory::loadTerms);
    /**
     * Term index by NCI code. One code shared by terms in several code lists gives a list holding
     * all of them.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmTermModel>>> termsByNciCode =
            Lazy.newInstance(terms, OdmModelFactory::groupTermsByNciCode);
    /**
     * Analysis result displays of the main document. The display results are derived from this
     * list.
     */
    @Nonnull
    private final Lazy<List<OdmArmDisplayModel>> armDisplays =
            Lazy.newInstance(this::loadArmDisplays);
    /**
     * Display index by OID, with blank OIDs excluded.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmArmDisplayModel>>> armDisplaysByOid =
            Lazy.newInstance(armDisplays, OdmModelFactory::groupArmDisplaysByOid);
    /**
     * Display index by name, with blank names excluded.
     */
    @Nonnull
    private final Lazy<Map<String, List<OdmArmDisplayModel>>> armDisplaysByName =
            Lazy.newInstance(armDisplays, OdmModelFactory::groupArmDisplaysByName);
    /**
     * Flattened results of every display, each holding the display model it came from.
     */
    @Nonnull
    private final Lazy<List<OdmArmResultModel>> armResults =
            Lazy.newInstance(armDisplays, this::loadArmResults);
    /**
     * Exposed to display models through getArmResultsByDisplayLazy. The nonNull filter keeps out
     * results without a display.
     */
    @Nonnull
    private final Lazy<Map<OdmArmDisplayModel, List<OdmArmResultModel>>> armResultsByDisplay =
            Lazy.newInstance(armResults, OdmModelFactory::groupArmResultsByDisplay);
    /**
     * May hold null when the main document has no metadata version or no protocol.
     */
    @Nonnull
    private final Lazy<OdmProtocolModel> protocol =
            Lazy.newInstance(this::loadProtocol);
    /**
     * This field and the ones below it are single-source caches over the main document's metadata
     * version, each paired with a by-OID index that excludes blank OIDs.
     */
    @Nonnull
    private final Lazy<List<OdmStudyEventModel>> studyEvents =
            Lazy.newInstance(this::loadStudyEvents);
    @Nonnull
    private final Lazy<Map<String, List<OdmStudyEventModel>>> studyEventsByOid =
            Lazy.newInstance(studyEvents, OdmModelFactory::groupStudyEventsByOid);
    @Nonnull
    private final Lazy<List<OdmFormModel>> forms =
            Lazy.newInstance(this::loadForms);
    @Nonnull
    private final Lazy<Map<String, List<OdmFormModel>>> formsByOid =
            Lazy.newInstance(forms, OdmModelFactory::groupFormsByOid);
    @Nonnull
    private final Lazy<List<OdmFormSectionModel>> formSections =
            Lazy.newInstance(this::loadFormSections);
    @Nonnull
    private final Lazy<Map<String, List<OdmFormSectionModel>>> formSectionsByOid =
            Lazy.newInstance(formSections, OdmModelFactory::groupFormSectionsByOid);
    @Nonnull
    private final Lazy<List<OdmQuestionModel>> questions =
            Lazy.newInstance(this::loadQuestions);
    @Nonnull
    private final Lazy<Map<String, List<OdmQuestionModel>>> questionsByOid =
            Lazy.newInstance(questions, OdmModelFactory::groupQuestionsByOid);
    @Nonnull
    private final Lazy<List<OdmMeasurementUnitModel>> measurementUnits =
            Lazy.newInstance(this::loadMeasurementUnits);
    @Nonnull
    private final Lazy<Map<String, List<OdmMeasurementUnitModel>>> measurementUnitsByOid =
            Lazy.newInstance(measurementUnits, OdmModelFactory::groupMeasurementUnitsByOid);
    @Nonnull
    private final Lazy<List<OdmConditionModel>> conditions =
            Lazy.newInstance(this::loadConditions);
    @Nonnull
    private final Lazy<Map<String, List<OdmConditionModel>>> conditionsByOid =
            Lazy.newInstance(conditions, OdmModelFactory::groupConditionsByOid);

    /**
     * Private: instances come only from Builder.build(). Both document lists are copied, so
     * documents added to the builder later do not reach this factory.
     */
    private OdmModelFactory(@Nonnull Builder builder)
    {
        this.document = builder.document;
        this.valueLevelDocuments = new ArrayList<>(builder.valueLevelDocuments);
        this.terminologyDocuments = new ArrayList<>(builder.terminologyDocuments);
        // A null lookup from the builder is replaced by a default one, which keeps
        // expectedCodeListLookup non-null for the models that receive it.
        this.expectedCodeListLookup = builder.expectedCodeListLookup == null ?
                ExpectedCodeListLookup.builder().build() : builder.expectedCodeListLookup;

        // Metadata extraction runs eagerly, unlike everything else, because the Define version it
        // yields is read by many of the lazy loaders.
        DefineMetadataExtractor extractor = DefineMetadataExtractor.newInstance();
        this.defineMetadata = extractor.extract(this.document);
    }

    /**
     * Builds one dataset model per ItemGroup in the main document's metadata version. The result
     * is empty when the document, study or version is absent.
     */
    @Nonnull
    private List<OdmDatasetModel> loadDatasets()
    {
        Collection<ItemGroup> itemGroups = this.tryGetMetadataVersion()
                .map(MetadataVersion::getItemGroups)
                .orElse(Collections.emptyList());
        return MappingUtils.map(itemGroups, d -> new OdmDatasetModel(this, d));
    }

    /**
     * Groups datasets by OID for getDatasetByOid and getDatasetsByOid. When OIDs repeat, the list
     * keeps them in source order and the single lookup returns the first.
     */
    @Nonnull
    private static Map<String, List<OdmDatasetModel>> groupDatasetsByOid(
            @Nonnull List<OdmDatasetModel> datasets)
    {
        return MappingUtils.groupBy(datasets, OdmDatasetModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    /**
     * Groups datasets by name for getDatasetByName and getDatasetsByName, with blank names
     * excluded.
     */
    @Nonnull
    private static Map<String, List<OdmDatasetModel>> groupDatasetsByName(
            @Nonnull List<OdmDatasetModel> datasets)
    {
        return MappingUtils.groupBy(datasets, DatasetModel::getName, n -> !StringSupport.isBlank(n));
    }

    /**
     * Works in two passes. The first walks every dataset's item references and resolves each one
     * to an Item in the main version, skipping references that do not resolve. The second adds
     * every item whose OID no resolved reference used, with a null dataset and reference. Example:
     * items A, B and C with dataset D referencing A and B give [D/A, D/B, C]. An item referenced
     * by two datasets yields two variables but is still not an orphan.
     */
    @Nonnull
    private List<OdmVariableModel> loadVariables(@Nonnull List<OdmDatasetModel> datasets)
    {
        // With no main version, no items can be resolved. The dataset list would be empty in that
        // case too, because it comes from the same version.
        MetadataVersion version = this.getMetadataVersion();
        if (version == null)
        {
            return Collections.emptyList();
        }

        // Without items there is nothing to resolve and no orphans, so the dataset walk is
        // skipped.
        Collection<Item> items = version.getItems();
        if (items.isEmpty())
        {
            return Collections.emptyList();
        }

        // Tracks OIDs, not Item instances, so a separate item that shares an OID with a referenced
        // one is also left out of the orphan pass.
        Set<String> referencedItemOids = new HashSet<>();
        List<OdmVariableModel> results = new ArrayList<>();

        for (OdmDatasetModel dataset : datasets)
        {
            ItemGroup itemGroup = dataset.getItemGroup();
            for (ItemReference reference : itemGroup.getItemReferences())
            {
                // The lookup goes through the main version, never the value-level documents. A
                // reference to an item that exists only elsewhere is skipped.
                Item item = version.getItem(reference);
                if (item == null)
                {
                    continue;
                }

                referencedItemOids.add(item.getOid());
                OdmVariableModel variable = new OdmVariableModel(
                        this, dataset, reference, item, this.defineMetadata.getVersion(), this.expectedCodeListLookup);

                results.add(variable);
            }
        }

        // Orphan items come after every dataset-bound variable, so list order is dataset order
        // first and then item order.
        List<OdmVariableModel> unreferencedItems = items.stream()
                .filter(i -> !referencedItemOids.contains(i.getOid()))
                .map(unreferencedItem -> new OdmVariableModel(
                        this,
                        null,
                        null,
                        unreferencedItem,
                        this.defineMetadata.getVersion(),
                        this.expectedCodeListLookup))
                .collect(Collectors.toList());

        results.addAll(unreferencedItems);

        return Collections.unmodifiableList(results);
    }

    /**
     * Indexes variables by their owning dataset. Orphan variables, whose dataset is null, are
     * excluded by the nonNull filter.
     */
    @Nonnull
    private static Map<OdmDatasetModel, List<OdmVariableModel>> groupVariablesByDataset(
            @Nonnull List<OdmVariableModel> variables)
    {
        return MappingUtils.groupBy(variables, OdmVariableModel::getDataset, Objects::nonNull);
    }

    /**
     * Works in two passes. Variables first: each variable's value list is resolved across the
     * documents and every item reference in it becomes a row tied to that variable. Then orphans:
     * value lists in any searched document whose OID no variable reached become rows with no
     * source variable. Example: the main document holds VL.1 and VL.2 and a variable references
     * VL.1, so VL.1's rows carry that variable and VL.2's rows carry null.
     */
    @Nonnull
    private List<OdmValueLevelData> loadValueLevel(@Nonnull List<OdmVariableModel> variables)
    {
        Set<String> referencedValueListOids = new HashSet<>();
        List<OdmValueLevelData> valueLevelItems = new ArrayList<>();

        // Search out all of the value list/value-level data associated with variables inside datasets
        for (OdmVariableModel variable : variables)
        {
            // Orphan variables are searched too, so value lists reached only through an item no
            // dataset references still count as referenced.
            ValueListSearchResult result = this.searchForValueList(variable.getItem());
            if (result == null)
            {
                continue;
            }

            ValueList valueList = result.getValueList();
            // Recorded by OID alone, so a value list with the same OID in another document is
            // treated as referenced and is not picked up as an orphan.
            referencedValueListOids.add(valueList.getOid());

            for (ItemReference reference : valueList.getItemReferences())
            {
                // A null result means the row's item or one of its where clauses could not be
                // resolved, and the row is dropped.
                OdmValueLevelData data = this.createValueLevel(
                        result.getDocument(), variable, result.getVersion(), valueList, reference);
                if (data != null)
                {
                    valueLevelItems.add(data);
                }
            }
        }

        // Gather the ValueLists that we haven't found a reference to
        List<ValueListSearchResult> unreferencedValueListResults = Stream
                .concat(this.document == null ? Stream.empty() : Stream.of(this.document),
                        this.valueLevelDocuments.stream())
                .map(d -> this.searchForOrphanValueLists(referencedValueListOids, d))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // Search out all of the value list/value-level data associated with the "orphan" value lists
        for (ValueListSearchResult result : unreferencedValueListResults)
        {
            ValueList valueList = result.getValueList();
            for (ItemReference reference : valueList.getItemReferences())
            {
                // With no source variable, a Define 1.0 row always gets a null where clause in
                // getWhereClauses and is therefore dropped here.
                OdmValueLevelData data = this.createValueLevel(
                        result.getDocument(), null, result.getVersion(), valueList, reference);
                if (data != null)
                {
                    valueLevelItems.add(data);
                }
            }
        }

        return Collections.unmodifiableList(valueLevelItems);
    }

    /**
     * Resolves the row's item in the version of the document that holds the value list, not
     * necessarily the main one. Next it gets the where clauses and wraps the item as a variable
     * that shares the source variable's dataset. Returns null when the item or any where clause is
     * missing.
     */
    @Nullable
    private OdmValueLevelData createValueLevel(
            @Nonnull OdmDocument valueLevelDocument,
            @Nullable OdmVariableModel sourceVariable,
            @Nonnull MetadataVersion valueLevelVersion,
            @Nonnull ValueList valueList,
            @Nonnull ItemReference valueLevelItemReference)
    {
        String itemOid = valueLevelItemReference.getItemOid();
        // A reference without an item OID is treated the same as an OID that does not resolve.
        Item valueLevelItem = itemOid == null ?
                null : valueLevelVersion.getItemByOid(itemOid);
        if (valueLevelItem == null)
        {
            // Couldn't find the Item for this value level reference
            return null;
        }

        DefineVersion defineVersion = this.defineMetadata.getVersion();

        Collection<WhereClause> whereClauses = this.getWhereClauses(
                defineVersion,
                valueLevelVersion,
                sourceVariable,
                valueLevelItemReference,
                valueLevelItem);
        // Any null entry rejects the whole row. Such an entry comes from the Define 1.0 case
        // without a source variable, or from any null the version's where-clause lookup returns
        // for a reference.
        if (whereClauses.contains(null))
        {
            // Couldn't find a where clause
            return null;
        }

        // Orphan rows get a null dataset here, which is why the per-dataset value-level indexes
        // leave them out.
        OdmVariableModel valueLevelVariable = new OdmVariableModel(
                this,
                sourceVariable == null ? null : sourceVariable.getDataset(),
                valueLevelItemReference,
                valueLevelItem,
                defineVersion,
                this.expectedCodeListLookup);
        return new OdmValueLevelData(
                this,
                sourceVariable,
                valueList,
                valueLevelVariable,
                valueLevelDocument,
                whereClauses,
                this.expectedCodeListLookup);
    }

    /**
     * For Define 1.0 it builds one where clause from the source variable. For later versions it
     * maps each where-clause reference through the version in reference order. A reference list
     * that is empty gives an empty list, and the row is then kept with no where clauses.
     */
    @Nonnull
    private List<WhereClause> getWhereClauses(
            @Nonnull DefineVersion defineVersion,
            @Nonnull MetadataVersion version,
            @Nullable OdmVariableModel sourceVariable,
            @Nonnull ItemReference valueLevelItemReference,
            @Nonnull Item valueLevelItem)
    {
        // An exact match on 1.0; every other version takes the reference-based path below.
        if (defineVersion.compareTo(DefineVersion.V1_0) == 0)
        {
            if (sourceVariable == null)
            {
                // Without a source variable no where clause can be derived
                return Collections.singletonList(null);
            }

            // In Define 1.0, where clauses are reverse engineered
            // from the value-level item name and the source variable
            RangeCheck rangeCheck = new RangeCheck();
            rangeCheck.setItemOid(sourceVariable.getItem().getOid());
            rangeCheck.setComparator(CheckComparator.EQUAL.getLiteral());
            rangeCheck.addCheckValue(new CheckValue(valueLevelItem.getName()));

            // The OID is built from the source variable's dataset text, its name and the check, so
            // it is the same every time the same inputs are seen.
            String whereClauseOid = ValueLevelSupport.getLegacyWhereClauseOid(
                    sourceVariable.getDatasetText(), sourceVariable.getName(), rangeCheck);

            WhereClause whereClause = new WhereClause();
            whereClause.setOid(whereClauseOid);
            whereClause.addRangeCheck(rangeCheck);

            return Collections.singletonList(whereClause);
        }

        return valueLevelItemReference.getWhereClauseReferences().stream()
                .map(version::getWhereClause)
                .collect(Collectors.toList());
    }

    /**
     * Returns every value list of the given document whose OID is not in the referenced set, each
     * paired with the document and version. The result is empty when the document has no metadata
     * version.
     */
    @Nonnull
    private List<ValueListSearchResult> searchForOrphanValueLists(
            @Nonnull Set<String> referencedValueListOids,
            @Nonnull OdmDocument document)
    {
        MetadataVersion version = getMetadataVersion(document);
        if (version == null)
        {
            return Collections.emptyList();
        }

        return version.getValueLists().stream()
                .filter(vl -> !referencedValueListOids.contains(vl.getOid()))
                .map(vl -> new ValueListSearchResult(document, version, vl))
                .collect(Collectors.toList());
    }

    /**
     * Shared by both value-level views. Rows with a null dataset (from orphan value lists) are
     * excluded by the nonNull filter.
     */
    @Nonnull
    private static Map<OdmDatasetModel, List<OdmValueLevelModel>> groupValueLevelByDataset(
            @Nonnull List<OdmValueLevelModel> valueLevelItems)
    {
        return MappingUtils.groupBy(valueLevelItems, OdmValueLevelModel::getDataset, Objects::nonNull);
    }

    /**
     * Wraps each shared data row with inheritance off. Both views hold separate wrapper objects
     * over the same data.
     */
    @Nonnull
    private static List<OdmValueLevelModel> mapValueLevelWithoutInheritance(
            @Nonnull List<OdmValueLevelData> data)
    {
        return data.stream()
                .map(d -> new OdmValueLevelModel(d, false))
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * Same rows wrapped with inheritance on. This is the view that the code-list index and
     * getValueLevel(true) use.
     */
    @Nonnull
    private static List<OdmValueLevelModel> mapValueLevelWithInheritance(
            @Nonnull List<OdmValueLevelData> data)
    {
        return data.stream()
                .map(d -> new OdmValueLevelModel(d, true))
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * Concatenates the main version's code lists with those of each terminology document that has
     * a version, in builder order. Nothing is removed, so an OID present in several documents
     * appears once per document.
     */
    @Nonnull
    private Collection<CodeList> loadCodeListsAndDictionaries()
    {
        Stream<CodeList> primary = this.tryGetMetadataVersion()
                .map(MetadataVersion::getCodeLists)
                .map(Collection::stream)
                .orElse(Stream.empty());

        Stream<CodeList> secondary = this.terminologyDocuments.stream()
                .map(OdmModelFactory::getMetadataVersion)
                .filter(Objects::nonNull)
                .map(MetadataVersion::getCodeLists)
                .flatMap(Collection::stream);

        List<CodeList> combined = Stream.concat(primary, secondary).collect(Collectors.toList());
        return Collections.unmodifiableList(combined);
    }

    /**
     * The NCI flag is worked out once and passed into every wrapped code list, so all code lists
     * share it, including those from terminology documents.
     */
    @Nonnull
    private List<OdmCodeListModel> loadCodeLists(@Nonnull Collection<CodeList> codeListsAndDictionaries)
    {
        boolean isNci = this.isNciTerminology();

        return MappingUtils.filterAndMap(
                codeListsAndDictionaries,
                cl -> cl.getExternalCodeList() == null,
                cl -> OdmCodeListModel.wrap(this, cl, isNci));
    }

    @Nonnull
    private static Map<String, List<OdmCodeListModel>> groupCodeListsByOid(
            @Nonnull List<OdmCodeListModel> codeLists)
    {
        return MappingUtils.groupBy(codeLists, CodeListModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    private static Map<String, List<OdmCodeListModel>> groupCodeListsByNciCode(
            @Nonnull List<OdmCodeListModel> codeLists)
    {
        return MappingUtils.groupBy(codeLists, CodeListModel::getNciCode, c -> !StringSupport.isBlank(c));
    }

    @Nonnull
    private static Map<String, List<OdmCodeListModel>> groupCodeListsByName(
            @Nonnull List<OdmCodeListModel> codeLists)
    {
        return MappingUtils.groupBy(codeLists, CodeListModel::getName, n -> !StringSupport.isBlank(n));
    }

    /**
     * Takes the complement of loadCodeLists' filter, so each raw entry becomes exactly one of a
     * code list or a dictionary.
     */
    @Nonnull
    private List<OdmDictionaryModel> loadDictionaries(@Nonnull Collection<CodeList> codeListsAndDictionaries)
    {
        return MappingUtils.filterAndMap(
                codeListsAndDictionaries,
                cl -> cl.getExternalCodeList() != null,
                cl -> OdmDictionaryModel.wrap(this, cl));
    }

    @Nonnull
    private static Map<String, List<OdmDictionaryModel>> groupDictionariesByOid(
            @Nonnull List<OdmDictionaryModel> dictionaries)
    {
        return MappingUtils.groupBy(dictionaries, DictionaryModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    private static Map<String, List<OdmDictionaryModel>> groupDictionariesByName(
            @Nonnull List<OdmDictionaryModel> dictionaries)
    {
        return MappingUtils.groupBy(dictionaries, DictionaryModel::getDictionary, d -> !StringSupport.isBlank(d));
    }

    /**
     * Flattens the terms of all code lists in order. Terms of any other TermModel type are mapped
     * to null and filtered out, so only OdmTermModel instances reach the term indexes.
     */
    @Nonnull
    private static List<OdmTermModel> loadTerms(@Nonnull List<OdmCodeListModel> codeLists)
    {
        return codeLists.stream()
                .map(OdmCodeListModel::getTerms)
                .flatMap(Collection::stream)
                .map(t -> t instanceof OdmTermModel ? (OdmTermModel) t : null)
                .filter(Objects::nonNull)
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(), Collections::unmodifiableList));
    }

    @Nonnull
    private static Map<String, List<OdmTermModel>> groupTermsByNciCode(
            @Nonnull List<OdmTermModel> terms)
    {
        return MappingUtils.groupBy(terms, TermModel::getNciCode, c -> !StringSupport.isBlank(c));
    }

    /**
     * For each dataset, collects into a set the non-blank code-list OIDs of its variables and of
     * its inheriting value-level rows, then adds the dataset to each OID's group. Example: dataset
     * DM whose variables use CL.SEX twice and whose value-level uses CL.Y ends up once in group
     * CL.SEX and once in group CL.Y.
     */
    @Nonnull
    private static Map<String, Set<OdmDatasetModel>> groupDatasetByCodeListOid(
            @Nonnull Collection<OdmDatasetModel> datasets)
    {
        Map<String, Set<OdmDatasetModel>> workingGroups = new HashMap<>();
        for (OdmDatasetModel dataset : datasets)
        {
            // Always uses the inheriting value-level view, so the candidate datasets for
            // getValueLevelReferencingCodeList are the same whichever flag the caller passes.
            Set<String> codeListOids = Stream.concat(
                    dataset.getVariables().stream(),
                    dataset.getValueLevel(true).stream())
                    .map(ItemModel::getCodeListText)
                    .filter(oid -> !StringSupport.isBlank(oid))
                    .collect(Collectors.toSet());

            for (String codeListOid : codeListOids)
            {
                Set<OdmDatasetModel> group = workingGroups.computeIfAbsent(codeListOid, oid -> new HashSet<>());
                group.add(dataset);
            }
        }

        // Keys come from a map's entry set and are unique, so the keep-first merge function never
        // runs. Each group is wrapped unmodifiable, and so is the outer map.
        return workingGroups.entrySet()
                .stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toMap(
                                Map.Entry::getKey,
                                e -> Collections.unmodifiableSet(e.getValue()),
                                (x, y) -> x),
                        Collections::unmodifiableMap));
    }

    /**
     * Follows the version to its AnalysisResultDisplays container and into its list. A missing
     * version or container gives no displays.
     */
    @Nonnull
    private List<OdmArmDisplayModel> loadArmDisplays()
    {
        Collection<AnalysisResultDisplay> displays = this.tryGetMetadataVersion()
                .map(MetadataVersion::getAnalysisResultDisplays)
                .map(AnalysisResultDisplays::getAnalysisResultDisplays)
                .orElse(Collections.emptyList());
        return MappingUtils.map(displays, d -> new OdmArmDisplayModel(this, d));
    }

    @Nonnull
    private static Map<String, List<OdmArmDisplayModel>> groupArmDisplaysByOid(
            @Nonnull List<OdmArmDisplayModel> displays)
    {
        return MappingUtils.groupBy(displays, OdmArmDisplayModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    @Nonnull
    private static Map<String, List<OdmArmDisplayModel>> groupArmDisplaysByName(
            @Nonnull List<OdmArmDisplayModel> displays)
    {
        return MappingUtils.groupBy(displays, ArmDisplayModel::getName, n -> !StringSupport.isBlank(n));
    }

    /**
     * Flattens each display's analysis results in display order, and each result model keeps a
     * reference to its parent display model.
     */
    @Nonnull
    private List<OdmArmResultModel> loadArmResults(@Nonnull List<OdmArmDisplayModel> displays)
    {
        return displays.stream().flatMap(displayModel ->
        {
            AnalysisResultDisplay display = displayModel.getDisplay();

            return display.getAnalysisResults().stream()
                    .map(result -> new OdmArmResultModel(this, displayModel, result));
        }).collect(Collectors.collectingAndThen(
                Collectors.toList(), Collections::unmodifiableList));
    }

    @Nonnull
    private static Map<OdmArmDisplayModel, List<OdmArmResultModel>> groupArmResultsByDisplay(
            @Nonnull List<OdmArmResultModel> results)
    {
        return MappingUtils.groupBy(results, OdmArmResultModel::getDisplay, Objects::nonNull);
    }

    /**
     * Returns null, not an empty model, when there is no version or no protocol; getProtocol
     * passes that null through.
     */
    @Nullable
    private OdmProtocolModel loadProtocol()
    {
        return this.tryGetMetadataVersion()
                .map(MetadataVersion::getProtocol)
                .map(p -> new OdmProtocolModel(this, p))
                .orElse(null);
    }

    /**
     * Wraps each study event of the main version. The list is empty without a version.
     */
    @Nonnull
    private List<OdmStudyEventModel> loadStudyEvents()
    {
        Collection<StudyEvent> entities = this.tryGetMetadataVersion()
                .map(MetadataVersion::getStudyEvents)
                .orElse(Collections.emptyList());
        return MappingUtils.map(entities, e -> new OdmStudyEventModel(this, e));
    }

    @Nonnull
    private static Map<String, List<OdmStudyEventModel>> groupStudyEventsByOid(
            @Nonnull Collection<OdmStudyEventModel> events)
    {
        return MappingUtils.groupBy(events, StudyEventModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    /**
     * Wraps each form of the main version. The list is empty without a version.
     */
    @Nonnull
    private List<OdmFormModel> loadForms()
    {
        Collection<Form> entities = this.tryGetMetadataVersion()
                .map(MetadataVersion::getForms)
                .orElse(Collections.emptyList());
        return MappingUtils.map(entities, e -> new OdmFormModel(this, e));
    }

    @Nonnull
    private static Map<String, List<OdmFormModel>> groupFormsByOid(
            @Nonnull List<OdmFormModel> forms)
    {
        return MappingUtils.groupBy(forms, FormModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    /**
     * Reads the same ItemGroups as loadDatasets, so every dataset has a matching form-section
     * model over the same group.
     */
    @Nonnull
    private List<OdmFormSectionModel> loadFormSections()
    {
        Collection<ItemGroup> entities = this.tryGetMetadataVersion()
                .map(MetadataVersion::getItemGroups)
                .orElse(Collections.emptyList());
        return MappingUtils.map(entities, e -> new OdmFormSectionModel(this, e));
    }

    @Nonnull
    private static Map<String, List<OdmFormSectionModel>> groupFormSectionsByOid(
            @Nonnull List<OdmFormSectionModel> sections)
    {
        return MappingUtils.groupBy(sections, FormSectionModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    /**
     * Reads the same Items as loadVariables, but here each item becomes one question, whether or
     * not a dataset references it.
     */
    @Nonnull
    private List<OdmQuestionModel> loadQuestions()
    {
        Collection<Item> entities = this.tryGetMetadataVersion()
                .map(MetadataVersion::getItems)
                .orElse(Collections.emptyList());
        return MappingUtils.map(entities, e -> new OdmQuestionModel(this, e));
    }

    @Nonnull
    private static Map<String, List<OdmQuestionModel>> groupQuestionsByOid(
            @Nonnull List<OdmQuestionModel> questions)
    {
        return MappingUtils.groupBy(questions, QuestionModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    /**
     * Reads units from the study's BasicDefinitions, not from the metadata version. Units are
     * built without a factory reference.
     */
    @Nonnull
    private List<OdmMeasurementUnitModel> loadMeasurementUnits()
    {
        Collection<MeasurementUnit> entities = Optional.ofNullable(this.document)
                .map(OdmDocument::getStudy)
                .map(Study::getBasicDefinitions)
                .map(BasicDefinitions::getMeasurementUnits)
                .orElse(Collections.emptyList());
        return MappingUtils.map(entities, OdmMeasurementUnitModel::new);
    }

    @Nonnull
    private static Map<String, List<OdmMeasurementUnitModel>> groupMeasurementUnitsByOid(
            @Nonnull List<OdmMeasurementUnitModel> units)
    {
        return MappingUtils.groupBy(units, MeasurementUnitModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    /**
     * Conditions are built without a factory reference. The list is empty without a version.
     */
    @Nonnull
    private List<OdmConditionModel> loadConditions()
    {
        Collection<Condition> entities = this.tryGetMetadataVersion()
                .map(MetadataVersion::getConditions)
                .orElse(Collections.emptyList());
        return MappingUtils.map(entities, OdmConditionModel::new);
    }

    @Nonnull
    private static Map<String, List<OdmConditionModel>> groupConditionsByOid(
            @Nonnull List<OdmConditionModel> conditions)
    {
        return MappingUtils.groupBy(conditions, ConditionModel::getOid, oid -> !StringSupport.isBlank(oid));
    }

    @Nullable
    public OdmDocument getOdmDocument()
    {
        return this.document;
    }

    @Nonnull
    public Collection<OdmDocument> getValueLevelDocuments()
    {
        return this.valueLevelDocuments;
    }

    @Nonnull
    public ExpectedCodeListLookup getExpectedCodeListLookup()
    {
        return this.expectedCodeListLookup;
    }

    @Override
    @Nonnull
    public DefineMetadata getDefineMetadata()
    {
        return this.defineMetadata;
    }

    /**
     * Null when the main document, its study or its metadata version is absent.
     */
    @Nullable
    public MetadataVersion getMetadataVersion()
    {
        return getMetadataVersion(this.document);
    }

    @Nullable
    private static MetadataVersion getMetadataVersion(OdmDocument document)
    {
        return tryGetMetadataVersion(document).orElse(null);
    }

    /**
     * Package-private so that models can resolve value lists through the same rule. Returns null
     * when the item has no value-list reference or no document resolves it. Otherwise it returns
     * the first hit, searching the main document and then value-level documents in order. Example:
     * a reference that resolves in both the main document and the second value-level document is
     * taken from the main document.
     */
    @Nullable
    ValueListSearchResult searchForValueList(@Nonnull Item item)
    {
        ValueListReference reference = item.getValueListReference();
        if (reference == null)
        {
            return null;
        }

        return Stream.concat(this.document == null ? Stream.empty() : Stream.of(this.document),
                this.valueLevelDocuments.stream())
                .map(valueLevelDocument ->
                {
                    MetadataVersion version = getMetadataVersion(valueLevelDocument);

                    // A document without a version is passed over, not treated as an error.
                    return Optional.ofNullable(version)
                            .map(v -> v.getValueList(reference))
                            .map(vl -> new ValueListSearchResult(
                                    valueLevelDocument,
                                    version,
                                    vl))
                            .orElse(null);
                })
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Nonnull
    private Optional<MetadataVersion> tryGetMetadataVersion()
    {
        return tryGetMetadataVersion(this.document);
    }

    /**
     * Tries to get the {@link MetadataVersion} from standard location.
     *
     * @param document OdmDocument to query
     * @return MetadataVersion in the standard location if it exists
     */
    @Nonnull
    private static Optional<MetadataVersion> tryGetMetadataVersion(@Nullable OdmDocument document)
    {
        return Optional.ofNullable(document)
                .map(OdmDocument::getStudy)
                .map(Study::getMetadataVersion);
    }

    /**
     * Builds the full matching list and returns its first entry, or null when nothing matches.
     */
    @Override
    @Nullable
    public OdmStandardReferenceModel getStandardReferenceByOid(@Nonnull String oid)
    {
        return this.getOdmStandards(oid).stream().findFirst().orElse(null);
    }

    @Override
    @Nonnull
    public Collection<StandardReferenceModel> getStandardReferencesByOid(@Nonnull String oid)
    {
        return Collections.unmodifiableCollection(this.getOdmStandards(oid));
    }

    /**
     * Not cached: standards are looked up in the main version and wrapped anew on every call.
     */
    @Nonnull
    private List<OdmStandardReferenceModel> getOdmStandards(@Nonnull String oid)
    {
        return this.tryGetMetadataVersion()
                .map(MetadataVersion::getStandards)
                .map(ss -> ss.getStandardsByOid(oid))
                .orElse(Collections.emptyList())
                .stream()
                .map(r -> new OdmStandardReferenceModel(this, r))
                .collect(Collectors.toList());
    }

    /**
     * Wraps every standard of the main version in a fresh model on each call; the list is empty
     * without a version.
     */
    @Override
    @Nonnull
    public Collection<StandardReferenceModel> getStandardReferences()
    {
        return this.tryGetMetadataVersion()
                .map(MetadataVersion::getStandards)
                .map(Standards::getStandards)
                .orElse(Collections.emptyList())
                .stream()
                .map(r -> new OdmStandardReferenceModel(this, r))
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * This getter and those after it only read the Lazy caches, so the first call pays for loading
     * and later calls reuse the result.
     */
    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeLists()
    {
        return Collections.unmodifiableCollection(this.codeLists.get());
    }

    /**
     * Null when no group exists for the OID, otherwise the first code list in load order, which
     * puts main-document lists ahead of terminology ones.
     */
    @Override
    @Nullable
    public OdmCodeListModel getCodeListByOid(@Nonnull String oid)
    {
        Collection<OdmCodeListModel> found = this.codeListsByOid.get().get(oid);
        if (found == null)
        {
            return null;
        }

        return found.stream().findFirst().orElse(null);
    }

    /**
     * Returns the whole group so callers can see duplicates across documents; an empty list stands
     * in for a missing group.
     */
    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByOid(@Nonnull String oid)
    {
        Collection<OdmCodeListModel> found = this.codeListsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    /**
     * Returns the first code list carrying this NCI code, or null.
     */
    @Override
    @Nullable
    public OdmCodeListModel getCodeListByNciCode(@Nonnull String nciCode)
    {
        Collection<OdmCodeListModel> found = this.codeListsByNciCode.get().get(nciCode);
        if (found == null)
        {
            return null;
        }

        return found.stream().findFirst().orElse(null);
    }

    /**
     * Returns all code lists sharing the NCI code, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByNciCode(@Nonnull String nciCode)
    {
        Collection<OdmCodeListModel> found = this.codeListsByNciCode.get().get(nciCode);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    /**
     * Exact-key match on the code-list name; returns the first match or null.
     */
    @Override
    @Nullable
    public OdmCodeListModel getCodeListByName(@Nonnull String name)
    {
        Collection<OdmCodeListModel> found = this.codeListsByName.get().get(name);
        if (found == null)
        {
            return null;
        }

        return found.stream().findFirst().orElse(null);
    }

    /**
     * Returns all code lists with this name, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByName(@Nonnull String name)
    {
        Collection<OdmCodeListModel> found = this.codeListsByName.get().get(name);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    /**
     * True only when the main document reports an NCI thesaurus and its metadata version exists
     * with no Define version set. A thesaurus document without a version, or one with a Define
     * version, gives false.
     */
    private boolean isNciTerminology()
    {
        if (this.document != null && this.document.isNciThesaurus())
        {
            return tryGetMetadataVersion(this.document)
                    .map(v -> v.getDefineVersion() == null)
                    .orElse(false);
        }

        return false;
    }

    /**
     * Returns only the entries that have an external code list.
     */
    @Override
    @Nonnull
    public Collection<DictionaryModel> getDictionaries()
    {
        return Collections.unmodifiableCollection(this.dictionaries.get());
    }

    /**
     * Returns the first dictionary with this OID, or null.
     */
    @Override
    @Nullable
    public OdmDictionaryModel getDictionaryByOid(@Nonnull String oid)
    {
        Collection<OdmDictionaryModel> found = this.dictionariesByOid.get().get(oid);
        if (found == null)
        {
            return null;
        }

        return found.stream().findFirst().orElse(null);
    }

    /**
     * Returns all dictionaries sharing the OID, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<DictionaryModel> getDictionariesByOid(@Nonnull String oid)
    {
        Collection<OdmDictionaryModel> found = this.dictionariesByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    /**
     * Matches the dictionary value used as the index key, returning the first match or null.
     */
    @Override
    @Nullable
    public DictionaryModel getDictionaryByName(@Nonnull String name)
    {
        Collection<OdmDictionaryModel> found = this.dictionariesByName.get().get(name);
        if (found == null)
        {
            return null;
        }

        return found.stream().findFirst().orElse(null);
    }

    /**
     * Returns all dictionaries whose dictionary value equals name, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<DictionaryModel> getDictionariesByName(@Nonnull String name)
    {
        Collection<OdmDictionaryModel> found = this.dictionariesByName.get().get(name);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    /**
     * Contains only OdmTermModel terms from code lists. Dictionaries contribute no terms.
     */
    @Override
    @Nonnull
    public Collection<TermModel> getTerms()
    {
        return Collections.unmodifiableCollection(this.terms.get());
    }

    /**
     * Returns the first term with this NCI code in code-list order, or null.
     */
    @Override
    @Nullable
    public OdmTermModel getTermByNciCode(@Nonnull String nciCode)
    {
        Collection<OdmTermModel> found = this.termsByNciCode.get().get(nciCode);
        if (found == null)
        {
            return null;
        }

        return found.stream().findFirst().orElse(null);
    }

    /**
     * Returns every term with this NCI code across all code lists, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode)
    {
        Collection<OdmTermModel> found = this.termsByNciCode.get().get(nciCode);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    /**
     * Returns one model per ItemGroup of the main version.
     */
    @Override
    @Nonnull
    public Collection<DatasetModel> getDatasets()
    {
        return Collections.unmodifiableCollection(this.datasets.get());
    }

    /**
     * Delegates to the list lookup and returns its first entry, or null.
     */
    @Nullable
    public OdmDatasetModel getDatasetByOid(@Nonnull String oid)
    {
        return this.getDatasetsByOid(oid).stream().findFirst().orElse(null);
    }

    /**
     * Not an interface override; it returns the concrete dataset type for package callers.
     */
    @Nonnull
    public Collection<OdmDatasetModel> getDatasetsByOid(@Nonnull String oid)
    {
        List<OdmDatasetModel> found = this.datasetsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    /**
     * Returns the first dataset with this name, or null.
     */
    @Override
    @Nullable
    public OdmDatasetModel getDatasetByName(@Nonnull String name)
    {
        Collection<OdmDatasetModel> found = this.datasetsByName.get().get(name);
        if (found == null)
        {
            return null;
        }

        return found.stream().findFirst().orElse(null);
    }

    /**
     * Returns all datasets with this name, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<DatasetModel> getDatasetsByName(@Nonnull String name)
    {
        Collection<OdmDatasetModel> found = this.datasetsByName.get().get(name);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableCollection(found);
    }

    /**
     * Includes orphan variables with a null dataset as well as dataset-bound ones.
     */
    @Override
    @Nonnull
    public Collection<VariableModel> getVariables()
    {
        return Collections.unmodifiableCollection(this.variables.get());
    }

    /**
     * Narrows the search to datasets from the code-list index and asks each one for its matching
     * variables. Orphan variables belong to no dataset and so never appear here.
     */
    @Override
    @Nonnull
    public Collection<VariableModel> getVariablesReferencingCodeList(@Nonnull String codeListOid)
    {
        return this.getDatasetsReferencingCodeList(codeListOid).stream()
                .map(d -> d.getVariablesReferencingCodeList(codeListOid))
                .flatMap(Collection::stream)
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * Lets dataset models read the shared per-dataset index without rebuilding it.
     */
    @Nonnull
    Lazy<Map<OdmDatasetModel, List<OdmVariableModel>>> getVariablesByDatasetLazy()
    {
        return this.variablesByDataset;
    }

    /**
     * Returns the inheriting or the non-inheriting view according to the flag. Both come from the
     * same shared data rows.
     */
    @Override
    @Nonnull
    public Collection<ValueLevelModel> getValueLevel(boolean inheritByDefault)
    {
        Lazy<List<OdmValueLevelModel>> lazy = inheritByDefault ?
                this.valueLevelWithInheritance : this.valueLevelWithoutInheritance;
        List<OdmValueLevelModel> data = lazy.get();
        return Collections.unmodifiableList(data);
    }

    /**
     * Candidate datasets come from the inheriting index whichever flag is passed, and each dataset
     * then applies the flag to its own rows. Rows from orphan value lists are never returned.
     */
    @Override
    @Nonnull
    public Collection<ValueLevelModel> getValueLevelReferencingCodeList(
            @Nonnull String codeListOid, boolean inheritByDefault)
    {
        return this.getDatasetsReferencingCodeList(codeListOid).stream()
                .map(d -> d.getValueLevelReferencingCodeList(codeListOid, inheritByDefault))
                .flatMap(Collection::stream)
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * Returns an empty set for an OID that no variable or value-level row references.
     */
    @Nonnull
    private Set<OdmDatasetModel> getDatasetsReferencingCodeList(String codeListOid)
    {
        Map<String, Set<OdmDatasetModel>> lookup = this.datasetsByCodeListOid.get();
        return lookup.getOrDefault(codeListOid, Collections.emptySet());
    }

    /**
     * Lets dataset models pick the per-dataset value-level index that matches their inheritance
     * flag.
     */
    @Nonnull
    Lazy<Map<OdmDatasetModel, List<OdmValueLevelModel>>> getValueLevelByDatasetLazy(boolean inheritByDefault)
    {
        return inheritByDefault ? this.valueLevelByDatasetWithInheritance :
                this.valueLevelByDatasetWithoutInheritance;
    }

    /**
     * In Define 1.0, each item with a non-blank legacy comment becomes one comment model. In later
     * versions, comments come from the version's comment elements. Both branches return an empty
     * list when there is no version.
     */
    @Override
    @Nonnull
    public Collection<CommentModel> getComments()
    {
        DefineVersion defineVersion = this.defineMetadata.getVersion();

        if (defineVersion.compareTo(DefineVersion.V1_0) == 0)
        {
            // Search item comments (legacy representation)

            return this.tryGetMetadataVersion()
                    .map(MetadataVersion::getItems)
                    .orElse(Collections.emptyList())
                    .stream()
                    .filter(i -> !StringSupport.isBlank(i.getLegacyComment()))
                    .map(i -> new LegacyOdmCommentModel(this, i))
                    .collect(Collectors.toList());
        }

        return this.tryGetMetadataVersion()
                .map(MetadataVersion::getComments)
                .orElse(Collections.emptyList())
                .stream()
                .map(c -> new OdmCommentModel(this, c))
                .collect(Collectors.toList());
    }

    /**
     * In Define 1.0 comments live on items, so the OID is looked up as given and also in its
     * item-prefixed form. In later versions the version's comment lookup is used.
     */
    @Override
    @Nonnull
    public Collection<CommentModel> getCommentsByOid(@Nonnull String oid)
    {
        DefineVersion defineVersion = this.defineMetadata.getVersion();

        if (defineVersion.compareTo(DefineVersion.V1_0) == 0)
        {
            // Search item comments (legacy representation)

            MetadataVersion version = this.getMetadataVersion();
            if (version == null)
            {
                return Collections.emptyList();
            }

            // Search both the incoming OID and the matching item OID, i.e. the
            // incoming OID with the comment prefix replaced by the item prefix

            String translatedOid = translateToItemOid(oid, defineVersion);

            // The nonNull filter covers a null result from translateToItemOid. Items found under
            // either OID are all included.
            return Stream.of(oid, translatedOid)
                    .filter(Objects::nonNull)
                    .map(version::getItemsByOid)
                    .flatMap(Collection::stream)
                    .filter(i -> !StringSupport.isBlank(i.getLegacyComment()))
                    .map(i -> new LegacyOdmCommentModel(this, i))
                    .collect(Collectors.toList());
        }

        return this.tryGetMetadataVersion()
                .map(v -> v.getCommentsByOid(oid))
                .orElse(Collections.emptyList())
                .stream()
                .map(c -> new OdmCommentModel(this, c))
                .collect(Collectors.toList());
    }

    /**
     * Removes the version's comment prefix and then adds its item prefix, both taken from the
     * Define version's prefix set. The result may be null, and the caller filters that out.
     */
    @Nullable
    private static String translateToItemOid(@Nullable String commentOid, @Nonnull DefineVersion defineVersion)
    {
        String commentPrefix = defineVersion.prefixes().comment();
        String stripped = DefinePrefixes.removePrefix(commentOid, commentPrefix);

        String itemPrefix = defineVersion.prefixes().item();
        return DefinePrefixes.addPrefix(stripped, itemPrefix);
    }

    /**
     * Follows the annotated CRF's document reference to a document in the main version and always
     * types it as CRF, without going through the classifier. Returns null when the version, the
     * annotated CRF or the referenced document is missing.
     */
    @Override
    @Nullable
    public OdmDocumentModel getAnnotatedCrf()
    {
        MetadataVersion version = this.getMetadataVersion();
        if (version == null)
        {
            return null;
        }

        return Optional.ofNullable(version.getAnnotatedCrf())
                .map(AnnotatedCrf::getDocumentReference)
                .map(version::getDocument)
                .map(d -> new OdmDocumentModel(d, DocumentType.CRF))
                .orElse(null);
    }

    @Nonnull
    private DocumentClassifier createDocumentClassifier()
    {
        return DocumentClassifier.newInstance(this.document);
    }

    /**
     * Shorthand for requesting every DocumentType.
     */
    @Override
    @Nonnull
    public Collection<DocumentModel> getDocuments()
    {
        return this.getDocuments(EnumSet.allOf(DocumentType.class));
    }

    /**
     * An empty type set returns immediately, before the version is read. Top-level documents are
     * classified and then kept only if their type was requested. The documents attached to
     * ItemGroups are all included whenever DATASET is requested, and are not filtered by the type
     * the classifier gives them.
     */
    @Override
    @Nonnull
    public Collection<DocumentModel> getDocuments(Set<DocumentType> types)
    {
        if (types.isEmpty())
        {
            return Collections.emptyList();
        }

        MetadataVersion version = this.getMetadataVersion();
        if (version == null)
        {
            return Collections.emptyList();
        }

        DocumentClassifier classifier = this.documentClassifier.get();

        Stream<OdmDocumentModel> topLevel = version.getDocuments()
                .stream()
                .map(classifier::newDocument)
                .filter(d -> types.contains(d.getType()));

        Stream<DocumentModel> datasetLevel = types.contains(DocumentType.DATASET)
                ? version.getItemGroups()
                .stream()
                .map(ItemGroup::getDocument)
                .filter(Objects::nonNull)
                .map(classifier::newDocument) : Stream.empty();

        return Stream.concat(topLevel, datasetLevel).collect(Collectors.toList());
    }

    @Override
    @Nullable
    public OdmDocumentModel getDocumentByOid(@Nonnull String oid)
    {
        return this.getOdmDocuments(oid).stream().findFirst().orElse(null);
    }

    @Override
    @Nonnull
    public Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid)
    {
        Collection<OdmDocumentModel> results = this.getOdmDocuments(oid);
        return Collections.unmodifiableCollection(results);
    }

    /**
     * Matches top-level documents through the version's id lookup, and ItemGroup documents by
     * equal id. Both are classified and none is filtered by type, with top-level matches listed
     * first.
     */
    @Nonnull
    private List<OdmDocumentModel> getOdmDocuments(@Nonnull String id)
    {
        DocumentClassifier classifier = this.documentClassifier.get();

        Optional<MetadataVersion> version = this.tryGetMetadataVersion();

        Stream<OdmDocumentModel> topLevel = version
                .map(v -> v.getDocumentsById(id))
                .orElse(Collections.emptyList())
                .stream()
                .map(classifier::newDocument);

        Stream<OdmDocumentModel> datasetLevel = version
                .map(MetadataVersion::getItemGroups)
                .orElse(Collections.emptyList())
                .stream()
                .map(ItemGroup::getDocument)
                .filter(Objects::nonNull)
                .filter(d -> Objects.equals(d.getId(), id))
                .map(classifier::newDocument);

        return Stream.concat(topLevel, datasetLevel).collect(Collectors.toList());
    }

    /**
     * Package-private so that models classify their documents with the same shared classifier.
     */
    @Nonnull
    OdmDocumentModel getDocument(@Nonnull Document document)
    {
        DocumentClassifier classifier = this.documentClassifier.get();
        return classifier.newDocument(document);
    }

    /**
     * In Define 1.0, methods come from computation methods, which are built without a factory
     * reference. In later versions they come from method elements. Either way the list is empty
     * without a version.
     */
    @Override
    @Nonnull
    public Collection<MethodModel> getMethods()
    {
        DefineVersion defineVersion = this.defineMetadata.getVersion();
        if (defineVersion.compareTo(DefineVersion.V1_0) == 0)
        {
            return this.tryGetMetadataVersion()
                    .map(MetadataVersion::getComputationMethods)
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(ComputationMethodModel::new)
                    .collect(Collectors.toList());
        }

        return this.tryGetMetadataVersion()
                .map(MetadataVersion::getMethods)
                .orElse(Collections.emptyList())
                .stream()
                .map(m -> new OdmMethodModel(this, m))
                .collect(Collectors.toList());
    }

    /**
     * Uses the same version split as getMethods, with an OID lookup in the chosen collection.
     */
    @Override
    @Nonnull
    public Collection<MethodModel> getMethodsByOid(@Nonnull String oid)
    {
        DefineVersion defineVersion = this.defineMetadata.getVersion();
        if (defineVersion.compareTo(DefineVersion.V1_0) == 0)
        {
            return this.tryGetMetadataVersion()
                    .map(v -> v.getComputationMethodsByOid(oid))
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(ComputationMethodModel::new)
                    .collect(Collectors.toList());
        }

        return this.tryGetMetadataVersion()
                .map(v -> v.getMethodsByOid(oid))
                .orElse(Collections.emptyList())
                .stream()
                .map(m -> new OdmMethodModel(this, m))
                .collect(Collectors.toList());
    }

    /**
     * Returns the first display for the OID, or null.
     */
    @Nullable
    public ArmDisplayModel getArmDisplayByOid(@Nonnull String oid)
    {
        return this.getArmDisplaysByOid(oid).stream().findFirst().orElse(null);
    }

    /**
     * Returns the grouped list as an unmodifiable view, or an empty list when no display has this
     * OID.
     */
    @Nonnull
    public Collection<ArmDisplayModel> getArmDisplaysByOid(@Nonnull String oid)
    {
        List<OdmArmDisplayModel> displays = this.armDisplaysByOid.get().get(oid);
        if (displays == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(displays);
    }

    /**
     * Returns all displays with this name, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<ArmDisplayModel> getArmDisplaysByName(@Nonnull String name)
    {
        List<OdmArmDisplayModel> displays = this.armDisplaysByName.get().get(name);
        if (displays == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(displays);
    }

    @Override
    @Nonnull
    public Collection<ArmDisplayModel> getArmDisplays()
    {
        return Collections.unmodifiableCollection(this.armDisplays.get());
    }

    /**
     * Results of every display in display order.
     */
    @Override
    @Nonnull
    public Collection<ArmResultModel> getArmResults()
    {
        return Collections.unmodifiableList(this.armResults.get());
    }

    @Nonnull
    Lazy<Map<OdmArmDisplayModel, List<OdmArmResultModel>>> getArmResultsByDisplayLazy()
    {
        return this.armResultsByDisplay;
    }

    /**
     * May be null, as loadProtocol returns null when no protocol exists.
     */
    @Override
    @Nullable
    public ProtocolModel getProtocol()
    {
        return this.protocol.get();
    }

    /**
     * Returns the cached study-event list; it is empty without a metadata version.
     */
    @Override
    @Nonnull
    public Collection<StudyEventModel> getStudyEvents()
    {
        return Collections.unmodifiableCollection(this.studyEvents.get());
    }

    /**
     * Returns the study events sharing this OID, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<StudyEventModel> getStudyEventsByOid(@Nonnull String oid)
    {
        List<OdmStudyEventModel> found = this.studyEventsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    /**
     * Returns the cached form list; it is empty without a metadata version.
     */
    @Override
    @Nonnull
    public Collection<FormModel> getForms()
    {
        return Collections.unmodifiableList(this.forms.get());
    }

    /**
     * Returns the forms sharing this OID, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<FormModel> getFormsByOid(@Nonnull String oid)
    {
        List<OdmFormModel> found = this.formsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    /**
     * One form section per ItemGroup, the same groups that back the datasets.
     */
    @Override
    @Nonnull
    public Collection<FormSectionModel> getFormSections()
    {
        return Collections.unmodifiableList(this.formSections.get());
    }

    /**
     * Returns the form sections sharing this OID, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<FormSectionModel> getFormSectionsByOid(@Nonnull String oid)
    {
        List<OdmFormSectionModel> found = this.formSectionsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    /**
     * One question per item of the main version, orphan items included.
     */
    @Override
    @Nonnull
    public Collection<QuestionModel> getQuestions()
    {
        return Collections.unmodifiableList(this.questions.get());
    }

    /**
     * Returns the questions sharing this OID, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<QuestionModel> getQuestionsByOid(@Nonnull String oid)
    {
        List<OdmQuestionModel> found = this.questionsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    /**
     * Units come from the study's BasicDefinitions.
     */
    @Override
    @Nonnull
    public Collection<MeasurementUnitModel> getMeasurementUnits()
    {
        return Collections.unmodifiableList(this.measurementUnits.get());
    }

    /**
     * Returns the units sharing this OID, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<MeasurementUnitModel> getMeasurementUnitsByOid(@Nonnull String oid)
    {
        List<OdmMeasurementUnitModel> found = this.measurementUnitsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    /**
     * Returns the cached condition list; it is empty without a metadata version.
     */
    @Override
    @Nonnull
    public Collection<ConditionModel> getConditions()
    {
        return Collections.unmodifiableList(this.conditions.get());
    }

    /**
     * Returns the conditions sharing this OID, or an empty list.
     */
    @Override
    @Nonnull
    public Collection<ConditionModel> getConditionsByOid(@Nonnull String oid)
    {
        List<OdmConditionModel> found = this.conditionsByOid.get().get(oid);
        if (found == null)
        {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(found);
    }

    /**
     * The main document may be null; a factory built from it answers every query with empty
     * collections or null.
     */
    @Nonnull
    public static Builder builder(@Nullable OdmDocument document)
    {
        return new Builder(document);
    }

    /**
     * Collects inputs for one or more factories. build copies the document lists, so the builder
     * can be reused and extended, but the lookup object itself is shared by reference.
     */
    public static final class Builder
    {
        @Nullable
        private final OdmDocument document;
        @Nonnull
        private final List<OdmDocument> valueLevelDocuments = new ArrayList<>();
        @Nonnull
        private final List<OdmDocument> terminologyDocuments = new ArrayList<>();
        @Nullable
        private ExpectedCodeListLookup expectedCodeListLookup;

        private Builder(@Nullable OdmDocument document)
        {
            this.document = document;
        }

        /**
         * Rejects null at add time, so the factory's document lists never hold nulls.
         */
        @Nonnull
        public Builder addValueLevelDocument(@Nonnull OdmDocument document)
        {
            Objects.requireNonNull(document);
            this.valueLevelDocuments.add(document);
            return this;
        }

        /**
         * Adds one at a time through addValueLevelDocument. A null element throws partway through,
         * after the earlier elements have already been added.
         */
        @Nonnull
        public Builder addValueLevelDocuments(@Nonnull Collection<OdmDocument> documents)
        {
            for (OdmDocument valueLevelDocument : documents)
            {
                this.addValueLevelDocument(valueLevelDocument);
            }

            return this;
        }

        @Nonnull
        public Builder addTerminologyDocument(@Nonnull OdmDocument document)
        {
            Objects.requireNonNull(document);
            this.terminologyDocuments.add(document);
            return this;
        }

        /**
         * Adds one at a time through addTerminologyDocument. A null element throws after the
         * earlier ones are added.
         */
        @Nonnull
        public Builder addTerminologyDocuments(@Nonnull Collection<OdmDocument> documents)
        {
            for (OdmDocument terminologyDocument : documents)
            {
                this.addTerminologyDocument(terminologyDocument);
            }

            return this;
        }

        /**
         * Passing null restores the default, since the constructor then builds a default lookup.
         */
        @Nonnull
        public Builder setExpectedCodeListLookup(@Nullable ExpectedCodeListLookup lookup)
        {
            this.expectedCodeListLookup = lookup;
            return this;
        }

        /**
         * May be called more than once; each factory gets its own caches and its own copies of the
         * document lists.
         */
        @Nonnull
        public OdmModelFactory build()
        {
            return new OdmModelFactory(this);
        }
    }
}
