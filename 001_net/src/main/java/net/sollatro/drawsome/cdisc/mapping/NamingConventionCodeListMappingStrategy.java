package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Resolves a study code list into a standard code list based on naming
 * conventions of the code list OID.
 * 
 * <p>The OID is either checked as a standard variable name prefixed with its
 * domain, or as a 'DATASET.VARIABLE' pair of the study Define.xml.</p>
 *
 */
final class NamingConventionCodeListMappingStrategy extends BaseCodeListMappingStrategy {
	@Override
	@Nullable
	public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
		MapperFactory factory = context.getMapperFactory();
		CodeListSearchCriteria criteria = context.getCriteria();
		
		ItemMapping data = findItemMappingByNamingConvention(factory, criteria);
		if(data == null) {
			return null;
		}
		
		TerminologyMapper mapper = context.getTerminologyMapper();
		return findStandardCodeList(mapper, data);
	}
	
	/**
	 * The domain-prefix check runs first. The 'DATASET.VARIABLE' form is only tried when it finds
	 * nothing.
	 */
	@Nullable
	private ItemMapping findItemMappingByNamingConvention(@Nonnull MapperFactory mapperFactory,
			@Nonnull CodeListSearchCriteria criteria) {
		ItemMapping prefixMapping = getByDomainPrefixedVariableName(mapperFactory, criteria);
		if(prefixMapping != null) {
			return prefixMapping;
		}
		
		return getDotSplitVariableName(mapperFactory, criteria);
	}
	
	/**
	 * Resolves standard mapping by checking when the code list OID is a
	 * standard variable name whose first two characters are a standard
	 * domain name.
	 * 
	 * @param mapperFactory Queried.
	 * @param criteria Contains the OID of the code list.
	 * @return {@code null} if not found.
	 */
	@Nullable
	private ItemMapping getByDomainPrefixedVariableName(@Nonnull MapperFactory mapperFactory,
			@Nonnull CodeListSearchCriteria criteria) {
		// The OID needs more than the two-character domain prefix. For example, "AESEV" gives
		// domain "AE", and the whole OID "AESEV" is then looked up as a variable of AE.
		if(StringSupport.length(criteria.getOid()) <= 2) {
			return null;
		}
		
		// The lookup always uses the default standard, not a standard named by any study dataset.
		StandardMapper standardMapper = mapperFactory.getDefaultStandardMapper();
		String domainName = StringSupport.substring(criteria.getOid(), 0, 2);
		DatasetMapper datasetMapper = domainName == null ? null:standardMapper.getDatasetMapperByName(domainName);
		if(datasetMapper == null) {
			return null;
		}
		
		VariableModel standardVariable = datasetMapper.getVariableByName(criteria.getOid());
		if(standardVariable == null) {
			return null;
		}
		
		// This path has no study variable, only the standard one.
		return new ItemMapping(null, standardVariable);
	}
	
	/**
	 * Resolves standard mapping by checking when the code list OID is of the
	 * form 'DATASET.VARIABLE'.
	 * 
	 * @param mapperFactory Used to find the study dataset and variable, if
	 * present.
	 * @param criteria Contains the OID of the code list.
	 * @return {@code null} if not found.
	 */
	@Nullable
	private ItemMapping getDotSplitVariableName(@Nonnull MapperFactory mapperFactory,
			@Nonnull CodeListSearchCriteria criteria) {
		// Exactly one separator is accepted. For example, "LB.LBTESTCD" gives study dataset "LB"
		// and study variable "LBTESTCD". Any other part count is rejected.
		String[] parts = StringSupport.splitPreserveAllTokens(criteria.getOid(), '.');
		if(parts == null || parts.length != 2) {
			return null;
		}
		
		String studyDatasetName = parts[0];
		String studyVariableName = parts[1];
		
		ModelFactory define = mapperFactory.getDefine();
		if(define == null) {
			return null;
		}
		
		DatasetModel studyDataset = define.getDatasetByName(studyDatasetName);
		if(studyDataset == null) {
			return null;
		}
		
		VariableModel studyVariable = studyDataset.getVariableByName(studyVariableName);
		if(studyVariable == null) {
			return null;
		}
		
		// The standard variable is chosen through the study dataset's own standard, unlike the
		// prefix check.
		VariableModel standardVariable = mapperFactory.findStandardVariable(studyVariable);
		if(standardVariable == null) {
			return null;
		}
		
		return new ItemMapping(studyVariable, standardVariable);
	}
}
