package net.sollatro.drawsome.cdisc.mapping;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;
import net.sollatro.drawsome.cdisc.searching.DefaultCodeListSearchCriteria;
import net.sollatro.drawsome.cdisc.searching.StandardSearchCriteria;
import net.sollatro.drawsome.cdisc.searching.TerminologySearchCriteria;

/**
 * Interface providing access to both standard metadata and terminology using a unified API, including metadata from an
 * underlying Define-XML or SAS&reg; Version 5 Transport file.
 *
 * <p>Standard metadata is represented by the {@link StandardMapper} interface, and terminology by the
 * {@link TerminologyMapper} interface.</p>
 */
public interface MapperFactory extends AutoCloseable {
    /**
     * Provides the study's original Define-XML or SAS V5 XPT metadata.
     *
     * @return the underlying input Define-XML or SAS V5 XPT metadata, or <code>null</code> if no underlying metadata
     * was provided
     */
    @Nullable
    ModelFactory getDefine();

    /**
     * Provides the default mapper for all non-named standards.
     *
     * @return the default mapper (never <code>null</code>)
     */
    @Nonnull
    StandardMapper getDefaultStandardMapper();

    /**
     * Provides a set of all standard names that are available. These names can be used as input to other methods (e.g.
     * {@link #getStandardMapper(String)}).
     *
     * @return the set of all available standard names (never <code>null</code>)
     */
    @Nonnull
    Set<String> getNamedStandardNames();

    /**
     * Provides a mapper for the standard with a given name.
     *
     * @param name the name of the standard to retrieve (for valid options see {@link #getNamedStandardNames()})
     * @return the mapper, or <code>null</code> if not found
     */
    @Nullable
    StandardMapper getStandardMapper(@Nonnull String name);

    /**
     * Provides a mapper for the standard with a given name, if didn't already exist returns the default mapper.
     *
     * @param name the name of the mapper to retrieve (for valid options see {@link #getNamedStandardNames()}),
     *             or <code>null</code> to return the default standard mapper immediately
     * @return the mapper (never <code>null</code>, but may be the default mapper)
     */
    @Nonnull
    default StandardMapper getStandardMapperOrDefault(@Nullable String name) {
        // A null name skips the named lookup, and an unknown name also falls back. The result is
        // null only if getDefaultStandardMapper breaks its own contract.
        StandardMapper mapper = name == null ? null : getStandardMapper(name);
        return mapper == null ? getDefaultStandardMapper() : mapper;
    }

    /**
     * Finds the best applicable mapper for a study dataset, which may be the default mapper.
     *
     * @param studyDataset the study dataset (required)
     * @return the mapper to use (never <code>null</code>)
     */
    @Nonnull
    default StandardMapper findStandardMapper(@Nonnull DatasetModel studyDataset) {
        // Fails fast on a null dataset, although the checks below would otherwise just return the
        // default.
        Objects.requireNonNull(studyDataset);

        ModelFactory define = getDefine();
        if (define == null) {
            return getDefaultStandardMapper();
        }

        // When the Define-XML version does not support standards, the dataset's standard text is
        // ignored and the default mapper is always used.
        DefineVersion defineVersion = define.getDefineMetadata().getVersion();
        if (!defineVersion.supportsStandards()) {
            return getDefaultStandardMapper();
        }

        // The dataset's standard text picks the named mapper. A null or unknown text falls back to
        // the default.
        return getStandardMapperOrDefault(studyDataset.getStandardText());
    }

    /**
     * Convenience method for finding the best applicable mapper for a study dataset, which may be the default mapper.
     * If the dataset name cannot be found, or no underlying metadata exists, the default mapper is returned.
     *
     * @param datasetName the name of the study dataset
     * @return the mapper to use (never <code>null</code>)
     */
    @Nonnull
    default StandardMapper findStandardMapper(@Nullable String datasetName) {
        // Unlike the DatasetModel overload, a null name is accepted and gives the default mapper.
        ModelFactory define = getDefine();
        if (define == null) {
            return getDefaultStandardMapper(); // Never null
        }

        // The name is looked up in the Define-XML only, so a dataset absent from it gets the
        // default mapper.
        DatasetModel studyDataset = datasetName == null ? null : define.getDatasetByName(datasetName);
        if (studyDataset == null) {
            return getDefaultStandardMapper(); // Never null
        }

        // Delegates so that the Define-XML version check and the standard-text lookup apply here
        // too.
        return findStandardMapper(studyDataset);
    }

    /**
     * Finds standard mappers that match a criteria.
     *
     * @param criteria the criteria to use for searching (required)
     * @return the mappers (never <code>null</code>)
     */
    @Nonnull
    Set<StandardMapper> findStandardMappers(@Nonnull StandardSearchCriteria criteria);

    /**
     * Provides the default terminology mapper.
     *
     * @return the default mapper (never <code>null</code>)
     */
    @Nonnull
    TerminologyMapper getDefaultTerminologyMapper();

    /**
     * Provides a set of all terminology names that are available. These names can be used as input to other methods
     * (e.g. {@link #getTerminologyMapper(String)}).
     *
     * @return the names (never <code>null</code>)
     */
    @Nonnull
    Set<String> getNamedTerminologyNames();

    /**
     * Provides a mapper for the terminology with a given name.
     *
     * @param name the name of the terminology to retrieve (for valid options see {@link #getNamedTerminologyNames()})
     * @return the mapper, or <code>null</code> if not found
     */
    @Nullable
    TerminologyMapper getTerminologyMapper(@Nonnull String name);

    /**
     * Provides a mapper for the terminology with a given name, if didn't already exist returns the default mapper.
     *
     * @param name the name of the mapper to retrieve (for valid options see {@link #getNamedTerminologyNames()}),
     *             or <code>null</code> to return the default terminology mapper
     * @return the mapper (never <code>null</code>)
     */
    @Nonnull
    default TerminologyMapper getTerminologyMapperOrDefault(@Nullable String name) {
        // The same fallback as getStandardMapperOrDefault: a null or unknown name gives the
        // default mapper.
        TerminologyMapper mapper = name == null ? null : getTerminologyMapper(name);
        return mapper == null ? getDefaultTerminologyMapper() : mapper;
    }

    /**
     * Finds the best applicable mapper for a study code list, which may be the default mapper. If a Define-XML is
     * present and its version supports standards, the mapper is chosen by the code list's
     * {@link CodeListModel#getStandardText()} property; otherwise the default mapper is returned.
     *
     * @param studyCodeList the study code list (required)
     * @return the mapper to use (never <code>null</code>)
     */
    @Nonnull
    default TerminologyMapper findTerminologyMapper(@Nonnull CodeListModel studyCodeList) {
        // Fails fast on null even though a missing Define-XML would otherwise return the default.
        Objects.requireNonNull(studyCodeList);

        ModelFactory define = getDefine();
        if (define == null) {
            return getDefaultTerminologyMapper();
        }

        // Versions without standards support ignore the code list's standard text.
        DefineVersion defineVersion = define.getDefineMetadata().getVersion();
        if (!defineVersion.supportsStandards()) {
            return getDefaultTerminologyMapper();
        }

        return getTerminologyMapperOrDefault(studyCodeList.getStandardText());
    }

    /**
     * Finds the best applicable mapper for a code list search criteria, which may be the default mapper.
     *
     * <p>The criteria is used to look up its study code list in the Define-XML; if none is found, the default mapper
     * is returned.</p>
     *
     * @param criteria the criteria to use (required)
     * @return the mapper to use (never <code>null</code>)
     * @throws NullPointerException if the criteria is <code>null</code>
     */
    @Nonnull
    default TerminologyMapper findTerminologyMapper(@Nullable CodeListSearchCriteria criteria) {
        // Despite the @Nullable annotation, a null criteria throws NullPointerException, as
        // documented.
        Objects.requireNonNull(criteria);

        // Criteria with no OID, an OID unknown to the Define-XML, or a name or NCI code that
        // disagrees all end up with the default mapper.
        CodeListModel studyCodeList = findDefineCodeList(criteria);
        if (studyCodeList == null) {
            return getDefaultTerminologyMapper();
        }

        return findTerminologyMapper(studyCodeList);
    }

    /**
     * Finds mappers that match a criteria.
     *
     * @param criteria the criteria to use (required)
     * @return the mappers (never <code>null</code>)
     */
    @Nonnull
    Set<TerminologyMapper> findTerminologyMappers(@Nonnull TerminologySearchCriteria criteria);

    /**
     * The study-specific terminology contained within the Define-XML metadata.
     *
     * @return the Define-XML terminology mapper (never <code>null</code>)
     */
    @Nonnull
    TerminologyMapper getDefineTerminology();

    /**
     * Searches for a code list in the Define-XML that matches a criteria.
     *
     * <p>The code list is looked up by OID; if the criteria also has a name or NCI code, those must match as
     * well.</p>
     *
     * @param criteria the criteria to use (required)
     * @return the code list, or <code>null</code> if not found
     */
    @Nullable
    default CodeListModel findDefineCodeList(@Nonnull CodeListSearchCriteria criteria) {
        Objects.requireNonNull(criteria);

        // The OID is the only lookup key. A name or NCI code alone never finds a Define-XML code
        // list.
        if (criteria.getOid() == null) {
            return null;
        }

        ModelFactory define = getDefine();
        if (define == null) {
            return null;
        }

        CodeListModel studyCodeList = define.getCodeListByOid(criteria.getOid());
        if (studyCodeList == null) {
            return null;
        }

        // A null name or NCI code in the criteria means "any". A non-null one must equal the code
        // list's value exactly, e.g. criteria name "Y" against code list name "Z" gives null.
        if (criteria.getName() != null && !Objects.equals(studyCodeList.getName(), criteria.getName())) {
            return null;
        }

        if (criteria.getNciCode() != null && !Objects.equals(studyCodeList.getNciCode(), criteria.getNciCode())) {
            return null;
        }

        return studyCodeList;
    }

    /**
     * Shortcut for finding a terminology code list from the study's code list using the given strategies.
     *
     * <p>This method builds a search criteria from the OID, name and NCI code of the study code list, and uses that
     * to invoke the strategies to find the appropriate terminology code list.</p>
     *
     * @param studyCodeList the study code list to convert (required)
     * @param strategies    the mapping strategies to use to perform matching (required)
     * @return the code list, or <code>null</code> if not found
     * @throws NullPointerException if either the study code list or strategies are <code>null</code>
     */
    @Nullable
    default CodeListModel findTerminologyCodeList(@Nonnull CodeListModel studyCodeList,
                                                  @Nonnull CodeListMappingStrategy... strategies) {
        // Arrays.asList wraps the array in order, so strategy priority is kept. A null array makes
        // Arrays.asList throw NullPointerException.
        return findTerminologyCodeList(studyCodeList, Arrays.asList(strategies));
    }

    /**
     * Shortcut for finding a terminology code list from the study's code list using the given strategies.
     *
     * <p>This method builds a search criteria from the OID, name and NCI code of the study code list, and uses that
     * to invoke the strategies to find the appropriate terminology code list.</p>
     *
     * @param studyCodeList the study code list to convert (required)
     * @param strategies    the mapping strategies to use to perform matching (required)
     * @return the code list, or <code>null</code> if not found
     * @throws NullPointerException if either the study code list or strategies are <code>null</code>
     */
    @Nullable
    default CodeListModel findTerminologyCodeList(@Nonnull CodeListModel studyCodeList,
                                                  @Nonnull Collection<CodeListMappingStrategy> strategies) {
        // The strategies are not checked here; the criteria overload checks them.
        Objects.requireNonNull(studyCodeList);

        // All three keys are copied so that OID-, name- and NCI-code-based strategies can each
        // match. A null field on the study code list is passed through as is.
        DefaultCodeListSearchCriteria criteria = DefaultCodeListSearchCriteria.builder()
                .setOid(studyCodeList.getOid())
                .setName(studyCodeList.getName())
                .setNciCode(studyCodeList.getNciCode())
                .build();

        // The terminology mapper used by the strategies is chosen by looking this OID back up in
        // the Define-XML.
        return findTerminologyCodeList(criteria, strategies);
    }

    /**
     * Shortcut for finding a terminology code list using the result of a search criteria and the given strategies.
     *
     * <p>The strategies are applied in order, and the first code list found is returned.</p>
     *
     * @param criteria   the criteria to use (required)
     * @param strategies the mapping strategies to use to perform matching (required)
     * @return the code list, or <code>null</code> if not found
     * @throws NullPointerException if either the criteria or strategies are <code>null</code>
     */
    @Nullable
    default CodeListModel findTerminologyCodeList(@Nonnull CodeListSearchCriteria criteria,
                                                  @Nonnull CodeListMappingStrategy... strategies) {
        return findTerminologyCodeList(criteria, Arrays.asList(strategies));
    }

    /**
     * Shortcut for finding a terminology code list using the result of a search criteria and the given strategies.
     *
     * <p>The strategies are applied in order, and the first code list found is returned.</p>
     *
     * @param criteria   the criteria to use (required)
     * @param strategies the mapping strategies to use to perform matching (required)
     * @return the code list, or <code>null</code> if not found
     * @throws NullPointerException if either the criteria or strategies are <code>null</code>
     */
    @Nullable
    default CodeListModel findTerminologyCodeList(@Nonnull CodeListSearchCriteria criteria,
                                                  @Nonnull Collection<CodeListMappingStrategy> strategies) {
        Objects.requireNonNull(criteria);
        Objects.requireNonNull(strategies);

        // Resolved once and shared by every strategy through the context.
        TerminologyMapper mapper = findTerminologyMapper(criteria); // Never null
        DefaultCodeListSearchContext context = DefaultCodeListSearchContext.builder()
                .setMapperFactory(this)
                .setTerminologyMapper(mapper)
                .setCriteria(criteria)
                .build();

        // Strategies run lazily in list order and stop at the first non-null result, so list order
        // sets priority and later strategies are not called. An empty list gives null.
        return strategies.stream()
                .map(s -> s.findCodeList(context))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * Finds a dataset in the Define-XML by name.
     *
     * @param datasetName the dataset name (required)
     * @return the dataset, or <code>null</code> if not found (or no underlying Define-XML is provided)
     */
    @Nullable
    default DatasetModel findDefineDataset(@Nonnull String datasetName) {
        // No Define-XML means no study datasets, so null rather than an exception.
        ModelFactory define = getDefine();
        if (define == null) {
            return null;
        }

        return define.getDatasetByName(datasetName);
    }

    /**
     * Performs a check to see if a dataset is split and returns <code>true</code> if it is.
     *
     * @param studyDataset The study dataset (required)
     *
     * @return <code>true</code> if the dataset is a split dataset; <code>false</code> otherwise
     */
    boolean isSplitDataset(@Nonnull DatasetModel studyDataset);

    /**
     * Performs a check to see if a dataset is split and returns <code>true</code> if it is.
     *
     * @param datasetName The name of the dataset
     * @param allDatasetNames A collection of all dataset names
     *
     * @return <code>true</code> if the dataset is a split dataset; <code>false</code> otherwise
     */
    boolean isSplitDataset(@Nonnull String datasetName, @Nonnull Collection<String> allDatasetNames);

    /**
     * Finds non-split dataset name
     *
     * @param studyDataset The study dataset (required)
     *
     * @return the non-split dataset name, or <code>null</code> if not found
     */
    @Nullable
    String getNonSplitDatasetName(@Nonnull DatasetModel studyDataset);

    /**
     * Finds non-split dataset name
     *
     * @param datasetName The dataset name
     * @param allDatasetNames A collection of all dataset names
     *
     * @return the non-split dataset name, or <code>null</code> if not found
     */
    @Nullable
    String getNonSplitDatasetName(@Nullable String datasetName, @Nonnull Collection<String> allDatasetNames);

    /**
     * Finds all known parent datasets for a study dataset, if any.
     *
     * @param studyDataset the dataset search criteria (required)
     * @return the parent datasets, or empty if the dataset is not known (never <code>null</code>)
     */
    @Nonnull
    Collection<DatasetModel> findParentDatasets(@Nonnull DatasetModel studyDataset);

    /**
     * Convenience overload of {@link #findParentDatasets(DatasetModel)} that lets users search by dataset name.
     *
     * @param datasetName the dataset name (required)
     * @return the parent datasets, or empty if the dataset or no underlying Define-XML was provided (never
     * <code>null</code>)
     */
    @Nonnull
    default Collection<DatasetModel> findParentDatasets(@Nonnull String datasetName) {
        // Without a Define-XML, or for an unknown name, the result is empty rather than null.
        ModelFactory define = getDefine();
        if (define == null) {
            return Collections.emptyList();
        }

        DatasetModel studyDataset = define.getDatasetByName(datasetName);
        return studyDataset == null ? Collections.emptyList() : findParentDatasets(studyDataset);
    }

    /**
     * Finds all known supplemental datasets for a study dataset, if any.
     *
     * @param studyDataset the dataset search criteria (required)
     * @return the supplemental datasets, or empty if none are known (never <code>null</code>)
     */
    @Nonnull
    Collection<DatasetModel> findSupplementalDatasets(@Nonnull DatasetModel studyDataset);

    /**
     * Convenience overload of {@link #findSupplementalDatasets(DatasetModel)} that lets users search by dataset name.
     *
     * @param datasetName the dataset name (required)
     * @return the supplemental datasets, or empty if the dataset or no underlying Define-XML was provided (never
     * <code>null</code>)
     */
    @Nonnull
    default Collection<DatasetModel> findSupplementalDatasets(@Nonnull String datasetName) {
        // Without a Define-XML, or for an unknown name, the result is empty rather than null.
        ModelFactory define = getDefine();
        if (define == null) {
            return Collections.emptyList();
        }

        DatasetModel studyDataset = define.getDatasetByName(datasetName);
        return studyDataset == null ? Collections.emptyList() : findSupplementalDatasets(studyDataset);
    }

    /**
     * Finds the dataset mapper in the standard that matches a study dataset, if it is known.
     *
     * @param studyDataset the study dataset (required)
     * @return the dataset mapper, or <code>null</code> if not found
     */
    @Nullable
    default DatasetMapper findDatasetMapper(@Nonnull DatasetModel studyDataset) {
        // The mapper is never null but may be the default, whose dataset lookup can still return
        // null.
        StandardMapper mapper = findStandardMapper(studyDataset);
        return mapper.findDatasetMapper(studyDataset);
    }

    /**
     * Finds the dataset mapper in the standard for a Define-XML dataset name, if named standard and dataset are known.
     *
     * @param datasetName the dataset name, which is first looked up in Define-XML (required)
     * @return the dataset mapper, or <code>null</code> if not found
     */
    @Nullable
    default DatasetMapper findDatasetMapper(@Nonnull String datasetName) {
        // Only datasets listed in the Define-XML can be mapped. Any other name gives null without
        // consulting a standard.
        DatasetModel studyDataset = findDefineDataset(datasetName); // May be null, handled properly below
        if (studyDataset == null) {
            return null;
        }

        return findDatasetMapper(studyDataset);
    }

    /**
     * Convenience method for finding a standard variable by directly passing a study variable in.
     *
     * @param studyVariable the study variable (required)
     * @return the standard variable, or <code>null</code> if not found
     * @see StandardMapper#findVariable(VariableModel)
     * @see StandardMapper
     */
    @Nullable
    default VariableModel findStandardVariable(@Nonnull VariableModel studyVariable) {
        Objects.requireNonNull(studyVariable);

        // With no owning dataset there is no standard to choose, so null is returned rather than
        // searching the default mapper.
        DatasetModel dataset = studyVariable.getDataset();
        if (dataset == null) {
            return null;
        }

        StandardMapper mapper = findStandardMapper(dataset);
        return mapper.findVariable(studyVariable);
    }

    /**
     * Convenience method for finding a standard decoded variable by directly passing an encoded study variable in.
     *
     * @param studyVariable the encoded study variable (required)
     * @return the decoded standard variable, or <code>null</code> if not found
     * @see StandardMapper#findDecodedVariable(VariableModel)
     * @see StandardMapper
     */
    @Nullable
    default VariableModel findStandardDecodedVariable(@Nonnull VariableModel studyVariable) {
        Objects.requireNonNull(studyVariable);

        // As in findStandardVariable, a variable without a dataset gives null.
        DatasetModel dataset = studyVariable.getDataset();
        if (dataset == null) {
            return null;
        }

        StandardMapper mapper = findStandardMapper(dataset);
        return mapper.findDecodedVariable(studyVariable);
    }

    /**
     * Convenience method for finding a value-level item's standard counterpart by directly passing a study value-level
     * item in.
     *
     * @param studyValueLevel the study value-level item (required)
     * @return the standard value-level item, or <code>null</code> if not found
     * @see StandardMapper#findValueLevel(ValueLevelModel)
     * @see StandardMapper
     */
    @Nullable
    default ValueLevelModel findStandardValueLevel(@Nonnull ValueLevelModel studyValueLevel) {
        Objects.requireNonNull(studyValueLevel);

        // A value-level item without a dataset cannot pick a standard, so null.
        DatasetModel dataset = studyValueLevel.getDataset();
        if (dataset == null) {
            return null;
        }

        StandardMapper mapper = findStandardMapper(dataset);
        return mapper.findValueLevel(studyValueLevel);
    }

    /**
     * Convenience method for finding an item's standard counterpart by directly passing a study item in.
     *
     * @param studyItem the study item (required)
     * @return the standard item, or <code>null</code> if not found
     * @see StandardMapper#findItem(ItemModel)
     * @see StandardMapper
     */
    @Nullable
    default ItemModel findStandardItem(@Nonnull ItemModel studyItem) {
        Objects.requireNonNull(studyItem);

        // An item without a dataset cannot pick a standard, so null.
        DatasetModel dataset = studyItem.getDataset();
        if (dataset == null) {
            return null;
        }

        StandardMapper mapper = findStandardMapper(dataset);
        return mapper.findItem(studyItem);
    }

    /**
     * Narrows AutoCloseable.close so that try-with-resources callers handle only MappingException.
     */
    @Override
    void close() throws MappingException;
}
