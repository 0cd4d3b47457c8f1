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
 * Creates {@link StandardMapper} and {@link TerminologyMapper} objects given
 * {@link StandardSearchCriteria} and {@link TerminologySearchCriteria}
 * objects, respectively.
 *
 */
public interface MapperFactory extends AutoCloseable {
	/**
	 * Gets the (Define.xml-related) model factory, if one is present.
	 * 
	 * @return {@code null} if none.
	 */
	@Nullable
	ModelFactory getDefine();
	
	/**
	 * Gets the default {@link StandardMapper} instance.
	 * 
	 * @return Created, if necessary.
	 */
	@Nonnull
	StandardMapper getDefaultStandardMapper();
	
	/**
	 * Gets the names of all named {@link StandardMapper} instances.
	 * 
	 * @return Empty if none.
	 */
	@Nonnull
	Set<String> getNamedStandardNames();
	
	/**
	 * Gets a (possibly cached) named {@link StandardMapper} object.
	 * 
	 * @param name Unique name of the standard.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	StandardMapper getStandardMapper(@Nonnull String name);
	
	/**
	 * A null name and a name with no registered mapper both fall back to the default mapper, so
	 * callers never get null here.
	 */
	@Nonnull
	default StandardMapper getStandardMapperOrDefault(@Nullable String name) {
		StandardMapper mapper = name == null ? null:getStandardMapper(name);
		return mapper == null ? getDefaultStandardMapper():mapper;
	}
	
	/**
	 * Finds the (possibly cached) standard mapping to use for the given
	 * {@link DatasetModel}, based on the standard text attribute, if present.
	 * 
	 * <p>If no standard is found, the default standard is used.</p>
	 * 
	 * @param studyDataset Study dataset being mapped to a standard.
	 * @return Not {@code null}.
	 */
	@Nonnull
	default StandardMapper findStandardMapper(@Nonnull DatasetModel studyDataset) {
		// Checked before the Define lookup, so a null dataset fails even when no Define.xml is
		// present.
		Objects.requireNonNull(studyDataset);
		
		ModelFactory define = getDefine();
		if(define == null) {
			return getDefaultStandardMapper();
		}
		
		// The dataset's standard text is only consulted when the Define version supports
		// standards. Otherwise the default is used even if the dataset names a standard.
		DefineVersion defineVersion = define.getDefineMetadata().getVersion();
		if(!defineVersion.supportsStandards()) {
			return getDefaultStandardMapper();
		}
		
		// Missing or unrecognized standard text falls back to the default mapper.
		return getStandardMapperOrDefault(studyDataset.getStandardText());
	}
	
	/**
	 * A null name, a missing Define.xml or a dataset name not in the Define all yield the default.
	 * A found dataset goes through the version check of the overload below.
	 */
	@Nonnull
	default StandardMapper findStandardMapper(@Nullable String datasetName) {
		ModelFactory define = getDefine();
		if(define == null) {
			return getDefaultStandardMapper();
		}
		
		DatasetModel studyDataset = datasetName == null ? null:define.getDatasetByName(datasetName);
		if(studyDataset == null) {
			return getDefaultStandardMapper();
		}
		
		return findStandardMapper(studyDataset);
	}
	
	/**
	 * Finds the possibly cached standards matching the given criteria.
	 * 
	 * @param criteria Criteria that defines the search.
	 * @return Empty if none.
	 */
	@Nonnull
	Set<StandardMapper> findStandardMappers(@Nonnull StandardSearchCriteria criteria);
	
	/**
	 * Gets the default {@link TerminologyMapper} instance.
	 * 
	 * @return Never {@code null}.
	 */
	@Nonnull
	TerminologyMapper getDefaultTerminologyMapper();
	
	/**
	 * Gets the names of all named {@link TerminologyMapper} instances.
	 * 
	 * @return Empty if none.
	 */
	@Nonnull
	Set<String> getNamedTerminologyNames();
	
	/**
	 * Gets a (possibly cached) named {@link TerminologyMapper} object.
	 * 
	 * @param name Unique name of the terminology.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	TerminologyMapper getTerminologyMapper(@Nonnull String name);
	
	@Nonnull
	default TerminologyMapper getTerminologyMapperOrDefault(@Nullable String name) {
		TerminologyMapper mapper = name == null ? null:getTerminologyMapper(name);
		return mapper == null ? getDefaultTerminologyMapper():mapper;
	}
	
	/**
	 * The item's code list text is used as a code list OID in the Define. Without a Define,
	 * without code list text, or with an OID not in the Define, the default terminology mapper is
	 * used.
	 */
	@Nonnull
	default TerminologyMapper getTerminologyMapper(@Nonnull ItemModel studyItem) {
		Objects.requireNonNull(studyItem);
		ModelFactory define = getDefine();
		
		if(define != null && studyItem.getCodeListText() != null) {
			CodeListModel codeList = define.getCodeListByOid(studyItem.getCodeListText());
			if(codeList == null) {
				return getDefaultTerminologyMapper();
			} else {
				return findTerminologyMapper(codeList);
			}
		} else {
			return getDefaultTerminologyMapper();
		}
	}
	
	/**
	 * Finds the (possibly cached) terminology mapping to use for the given
	 * {@link CodeListModel}, based on the standard text attribute, if present.
	 * 
	 * <p>If no terminology is found, the default terminology mapper is
	 * returned.</p>
	 * 
	 * @param studyCodeList Study code list being resolved to a code list.
	 * @return Not {@code null}.
	 */
	@Nonnull
	default TerminologyMapper findTerminologyMapper(@Nonnull CodeListModel studyCodeList) {
		Objects.requireNonNull(studyCodeList);
		
		ModelFactory define = getDefine();
		if(define == null) {
			return getDefaultTerminologyMapper();
		}
		
		// The same version gate as for datasets: standard text on a code list is ignored unless
		// the Define version supports standards.
		DefineVersion defineVersion = define.getDefineMetadata().getVersion();
		if(!defineVersion.supportsStandards()) {
			return getDefaultTerminologyMapper();
		}
		
		return getTerminologyMapperOrDefault(studyCodeList.getStandardText());
	}
	
	@Nonnull
	default TerminologyMapper findTerminologyMapper(@Nullable CodeListSearchCriteria criteria) {
		Objects.requireNonNull(criteria);
		
		// Any criteria that findDefineCodeList rejects (no OID, unknown OID, mismatched name or
		// NCI code) end in the default mapper.
		CodeListModel studyCodeList = findDefineCodeList(criteria);
		if(studyCodeList == null) {
			return getDefaultTerminologyMapper();
		}
		
		return findTerminologyMapper(studyCodeList);
	}
	
	/**
	 * Finds the possibly cached terminology mappings based on the given
	 * {@link TerminologySearchCriteria}.
	 * 
	 * @param criteria Criteria that defines the search.
	 * @return Empty if none.
	 */
	@Nonnull
	Set<TerminologyMapper> findTerminologyMappers(@Nonnull TerminologySearchCriteria criteria);
	
	/**
	 * Gets a terminology mapper for the current Define.xml study controlled
	 * terminology.
	 * 
	 * @return Never {@code null}.
	 */
	@Nonnull
	TerminologyMapper getDefineTerminology();
	
	/**
	 * Gets the particular code list from the context Define.xml, if present.
	 * 
	 * @param criteria Used to find the code list.
	 * @return If present, otherwise {@code null}.
	 */
	@Nullable
	default CodeListModel findDefineCodeList(@Nonnull CodeListSearchCriteria criteria) {
		Objects.requireNonNull(criteria);
		// The OID is the only lookup key. Name and NCI code alone never find a code list.
		if(criteria.getOid() == null) {
			return null;
		}
		
		ModelFactory define = getDefine();
		if(define == null) {
			return null;
		}
		
		CodeListModel studyCodeList = define.getCodeListByOid(criteria.getOid());
		if(studyCodeList == null) {
			return null;
		}
		
		// Name and NCI code only filter, and only when set on the criteria. A set value must be
		// equal to the code list's value, so a code list with a null name fails a criterion that
		// has a name.
		if(criteria.getName() != null && !Objects.equals(studyCodeList.getName(), criteria.getName())) {
			return null;
		}
		if(criteria.getNciCode() != null && !Objects.equals(studyCodeList.getNciCode(), criteria.getNciCode())) {
			return null;
		}
		
		return studyCodeList;
	}
	
	/**
	 * Finds the standard code list that the given study item maps to, if
	 * present.
	 * 
	 * @param studyItem Study item whose code list is mapped.
	 * @param mappingStrategies Performed in order until one is found. Must not
	 * contain {@code null}.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	default CodeListModel findTerminologyCodeList(@Nonnull ItemModel studyItem,
			@Nonnull CodeListMappingStrategy... mappingStrategies) {
		return findTerminologyCodeList(studyItem, Arrays.asList(mappingStrategies));
	}
	
	/**
	 * Finds the standard code list that the given study item maps to, if
	 * present.
	 * 
	 * @param studyItem Study item whose code list is mapped.
	 * @param mappingStrategies Performed in order until one is found. Must not
	 * contain {@code null}.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	default CodeListModel findTerminologyCodeList(@Nonnull ItemModel studyItem,
			@Nonnull Collection<CodeListMappingStrategy> mappingStrategies) {
		Objects.requireNonNull(studyItem);
		Objects.requireNonNull(mappingStrategies);
		// An item with no code list returns null without running any strategy.
		if(studyItem.getCodeListText() == null) {
			return null;
		}
		
		// Only the OID is set, so the Define code list is found by OID alone, with no name or NCI
		// code filter.
		DefaultCodeListSearchCriteria criteria = DefaultCodeListSearchCriteria.builder()
				.setOid(studyItem.getCodeListText())
				.build();
		CodeListModel studyCodeList = findDefineCodeList(criteria);
		if(studyCodeList == null) {
			return null;
		}
		
		return findTerminologyCodeList(studyCodeList, mappingStrategies);
	}
	
	/**
	 * Finds the standard code list that the given study code list maps to, if
	 * present.
	 * 
	 * @param studyCodeList Study code list being mapped.
	 * @param mappingStrategies Performed in order until one is found. Must not
	 * contain {@code null}.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	default CodeListModel findTerminologyCodeList(@Nonnull CodeListModel studyCodeList,
			@Nonnull CodeListMappingStrategy... mappingStrategies) {
		return findTerminologyCodeList(studyCodeList, Arrays.asList(mappingStrategies));
	}
	
	/**
	 * Finds the standard code list that the given study code list maps to, if
	 * present.
	 * 
	 * @param studyCodeList Study code list being mapped.
	 * @param mappingStrategies Performed in order until one is found. Must not
	 * contain {@code null}.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	default CodeListModel findTerminologyCodeList(@Nonnull CodeListModel studyCodeList,
			@Nonnull Collection<CodeListMappingStrategy> mappingStrategies) {
		Objects.requireNonNull(studyCodeList);
		Objects.requireNonNull(mappingStrategies);
		
		// All three fields are copied. The Define lookup behind findTerminologyMapper then
		// requires the Define code list with this OID to match the same name and NCI code, or the
		// default terminology mapper is used.
		DefaultCodeListSearchCriteria criteria = DefaultCodeListSearchCriteria.builder()
				.setOid(studyCodeList.getOid())
				.setName(studyCodeList.getName())
				.setNciCode(studyCodeList.getNciCode())
				.build();
		
		return findTerminologyCodeList(criteria, mappingStrategies);
	}
	
	/**
	 * Finds the standard code list that the given criteria maps to, if present.
	 * 
	 * @param criteria Describes the study code list.
	 * @param mappingStrategies Performed in order until one is found. Must not
	 * contain {@code null}.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	default CodeListModel findTerminologyCodeList(@Nonnull CodeListSearchCriteria criteria,
			@Nonnull CodeListMappingStrategy... mappingStrategies) {
		return findTerminologyCodeList(criteria, Arrays.asList(mappingStrategies));
	}
	
	/**
	 * Finds the standard code list that the given criteria maps to, if present.
	 * 
	 * @param criteria Describes the study code list.
	 * @param mappingStrategies Performed in order until one is found. Must not
	 * contain {@code null}.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	default CodeListModel findTerminologyCodeList(@Nonnull CodeListSearchCriteria criteria,
			@Nonnull Collection<CodeListMappingStrategy> mappingStrategies) {
		Objects.requireNonNull(criteria);
		Objects.requireNonNull(mappingStrategies);
		
		// The mapper is resolved once and shared by every strategy through the context.
		TerminologyMapper mapper = findTerminologyMapper(criteria);
		DefaultCodeListSearchContext context = DefaultCodeListSearchContext.builder()
				.setMapperFactory(this)
				.setTerminologyMapper(mapper)
				.setCriteria(criteria)
				.build();
		// Strategies run in the given order and stop at the first non-null result, so later
		// strategies are not invoked. An empty collection returns null. A null element throws once
		// it is reached.
		return mappingStrategies.stream()
				.map((s) -> s.findCodeList(context))
				.filter(Objects::nonNull)
				.findFirst()
				.orElse(null);
	}
	
	/**
	 * Gets the study dataset by name, if present in context Define.xml.
	 * 
	 * @param datasetName Must match the dataset name exactly.
	 * @return If found, otherwise {@code null}.
	 */
	@Nullable
	default DatasetModel findDefineDataset(@Nonnull String datasetName) {
		// Without a Define.xml there is no study dataset to find.
		ModelFactory define = getDefine();
		if(define == null) {
			return null;
		}
		
		return define.getDatasetByName(datasetName);
	}
	
	/**
	 * Returns true if the dataset is a (possibly) split dataset.
	 * 
	 * @param dataset Study dataset being checked.
	 * @return Split if {@code true}.
	 */
	boolean isSplitDataset(@Nonnull DatasetModel dataset);
	
	/**
	 * Returns true if the dataset name indicates a (possibly) split dataset.
	 * 
	 * @param datasetName Name of the study dataset being checked. Must not be
	 * {@code null}.
	 * @param datasetNameRegexes Used, in order, to determine if this is a split
	 * dataset. Must not be {@code null}.
	 * @return Split if any match.
	 */
	boolean isSplitDataset(@Nonnull String datasetName, @Nonnull Collection<String> datasetNameRegexes);
	
	/**
	 * If this dataset could be split (see {@link #isSplitDataset(DatasetModel)}),
	 * returns the name that the dataset would have if it was not split.
	 * 
	 * @param dataset Study dataset being checked. Must not be {@code null}.
	 * @return {@code null} if not a split.
	 */
	@Nullable
	String getNonSplitDatasetName(@Nonnull DatasetModel dataset);
	
	/**
	 * If this dataset could be split (see {@link #isSplitDataset(DatasetModel)}),
	 * returns the name that the dataset would have if it was not split.
	 * 
	 * @param datasetName Name of the study dataset being checked.
	 * @param datasetSequenceNumbers Used, in order, to determine if this is a split dataset. Must not be {@code null}.
	 * @return {@code null} if it is not split.
	 */
	@Nullable
	String getNonSplitDatasetName(@Nullable String datasetName, @Nonnull Collection<String> datasetSequenceNumbers);
	
	/**
	 * Returns the parent datasets related to the given study dataset, if any.
	 * 
	 * @param studyDataset Dataset being checked.
	 * @return Empty if none.
	 */
	@Nonnull
	Collection<DatasetModel> findParentDatasets(@Nonnull DatasetModel studyDataset);
	
	/**
	 * Same as {@link #findParentDatasets(DatasetModel)} but using the study dataset by name.
	 * 
	 * <p>Always returns an empty collection if no Define.xml is present.</p>
	 * 
	 * @param datasetName Name of the study dataset.
	 * @return Empty if none.
	 */
	@Nonnull
	default Collection<DatasetModel> findParentDatasets(@Nonnull String datasetName) {
		// The name must match exactly. An unknown name gives an empty result rather than a
		// failure.
		ModelFactory define = getDefine();
		if(define == null) {
			return Collections.emptyList();
		}
		
		DatasetModel studyDataset = define.getDatasetByName(datasetName);
		return studyDataset == null ? Collections.emptyList():findParentDatasets(studyDataset);
	}
	
	/**
	 * Returns the supplemental datasets related to the given study dataset, if any.
	 * 
	 * @param studyDataset Dataset being checked.
	 * @return Empty if none.
	 */
	@Nonnull
	Collection<DatasetModel> findSupplementalDatasets(@Nonnull DatasetModel studyDataset);
	
	/**
	 * Same as {@link #findSupplementalDatasets(DatasetModel)} but using the study dataset name matched exactly.
	 * 
	 * <p>Always returns an empty collection if no Define.xml is present.</p>
	 * 
	 * @param datasetName Name of the study dataset.
	 * @return Empty if none.
	 */
	@Nonnull
	default Collection<DatasetModel> findSupplementalDatasets(@Nonnull String datasetName) {
		ModelFactory define = getDefine();
		if(define == null) {
			return Collections.emptyList();
		}
		
		DatasetModel studyDataset = define.getDatasetByName(datasetName);
		return studyDataset == null ? Collections.emptyList():findSupplementalDatasets(studyDataset);
	}
	
	/**
	 * Finds the standard mapping to use for the given {@link DatasetModel}.
	 * 
	 * @param studyDataset Study dataset being mapped to a standard.
	 * @return {@code null} if not found.
	 */
	@Nullable
	default DatasetMapper findDatasetMapper(@Nonnull DatasetModel studyDataset) {
		// findStandardMapper never returns null, so a null here can only come from the mapper's
		// own dataset lookup.
		StandardMapper mapper = findStandardMapper(studyDataset);
		return mapper.findDatasetMapper(studyDataset);
	}
	
	/**
	 * Finds the standard mapping to use for the given {@link DatasetModel}.
	 * 
	 * @param datasetName Name of the study dataset being mapped to a standard.
	 * @return {@code null} if not found.
	 */
	@Nullable
	default DatasetMapper findDatasetMapper(@Nonnull String datasetName) {
		// Only datasets present in the Define can be mapped by name.
		DatasetModel studyDataset = findDefineDataset(datasetName);
		if(studyDataset == null) {
			return null;
		}
		
		return findDatasetMapper(studyDataset);
	}
	
	/**
	 * Finds the {@link VariableModel} standard mapping.
	 * 
	 * @param studyVariable Study variable being mapped.
	 * @return If the standard could be found.
	 */
	@Nullable
	default VariableModel findStandardVariable(@Nonnull VariableModel studyVariable) {
		// A variable with no owning dataset cannot pick a standard, so null is returned. Otherwise
		// the standard comes from the dataset's standard text.
		Objects.requireNonNull(studyVariable);
		
		DatasetModel dataset = studyVariable.getDataset();
		if(dataset == null) {
			return null;
		}
		
		StandardMapper mapper = findStandardMapper(dataset);
		return mapper.findVariable(studyVariable);
	}
	
	/**
	 * Finds the {@link VariableModel} standard mapping while resolving common
	 * decode variable naming conventions.
	 * 
	 * @param studyVariable Study variable being mapped.
	 * @return If the standard could be found.
	 */
	@Nullable
	default VariableModel findStandardDecodedVariable(@Nonnull VariableModel studyVariable) {
		// The same standard selection as findStandardVariable. Only the mapper call differs,
		// resolving decode naming conventions.
		Objects.requireNonNull(studyVariable);
		
		DatasetModel dataset = studyVariable.getDataset();
		if(dataset == null) {
			return null;
		}
		
		StandardMapper mapper = findStandardMapper(dataset);
		return mapper.findDecodedVariable(studyVariable);
	}
	
	/**
	 * Finds the {@link ValueLevelModel} standard mapping.
	 * 
	 * @param studyValueLevel Study value level being mapped.
	 * @return If the standard could be found.
	 */
	@Nullable
	default ValueLevelModel findStandardValueLevel(@Nonnull ValueLevelModel studyValueLevel) {
		// A value level with no owning dataset returns null. Otherwise the standard is chosen
		// through its dataset.
		Objects.requireNonNull(studyValueLevel);
		
		DatasetModel dataset = studyValueLevel.getDataset();
		if(dataset == null) {
			return null;
		}
		
		StandardMapper mapper = findStandardMapper(dataset);
		return mapper.findValueLevel(studyValueLevel);
	}
	
	/**
	 * Finds the {@link ItemModel} standard mapping.
	 * 
	 * @param studyItem Study item being mapped.
	 * @return If the standard could be found.
	 */
	@Nullable
	default ItemModel findStandardItem(@Nonnull ItemModel studyItem) {
		// An item with no owning dataset returns null. Otherwise the standard is chosen through
		// its dataset.
		Objects.requireNonNull(studyItem);
		
		DatasetModel dataset = studyItem.getDataset();
		if(dataset == null) {
			return null;
		}
		
		StandardMapper mapper = findStandardMapper(dataset);
		return mapper.findItem(studyItem);
	}
	
	/**
	 * Closes all managed resources.
	 * 
	 * @throws MappingException If closing fails.
	 */
	@Override
	void close() throws MappingException;
}
