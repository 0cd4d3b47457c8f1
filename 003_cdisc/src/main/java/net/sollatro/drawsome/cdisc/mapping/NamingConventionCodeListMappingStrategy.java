package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

import org.apache.commons.lang3.StringUtils;

/**
 * Mapping strategy that tries to match a terminology code list in an input terminology by a standard variable
 * derived from the OID of the search criteria.
 *
 * <p><strong>Eligibility:</strong> Matching occurs against {@link CodeListSearchCriteria#getOid()} only if one of the
 * following scenarios are met:</p>
 * <ol>
 * <li>The OID is a domain prefixed variable name (like EGTESTCD) whose first two characters name a dataset in the
 * default standard, and that dataset has a variable with the OID as its name; or</li>
 * <li>The OID is a dataset name and variable name separated by a dot (like EG.EGTESTCD), the variable is found in
 * the Define-XML, and its standard variable can be found.</li>
 * </ol>
 *
 * @see NameCodeListMappingStrategy
 */
final class NamingConventionCodeListMappingStrategy extends BaseCodeListMappingStrategy {
    @Override
    @Nullable
    public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
        MapperFactory factory = context.getMapperFactory();
        CodeListSearchCriteria criteria = context.getCriteria();

        // The domain-prefix form is tried first, then the dataset.variable form; the first hit
        // wins.
        ItemMapping data = findItemMappingByNamingConvention(factory, criteria);
        if (data == null) {
            return null;
        }

        TerminologyMapper mapper = context.getTerminologyMapper();
        return findStandardCodeList(mapper, data);
    }

    @Nullable
    private ItemMapping findItemMappingByNamingConvention(
            @Nonnull MapperFactory mapperFactory,
            @Nonnull CodeListSearchCriteria criteria) {
        // A dotted OID such as EG.EGTESTCD also goes through this check first. It falls through
        // only when the whole OID is not a variable in the prefix dataset.
        ItemMapping prefixMapping = getByDomainPrefixedVariableName(mapperFactory, criteria);
        if (prefixMapping != null) {
            return prefixMapping;
        }

        return getDotSplitVariableName(mapperFactory, criteria);
    }

    @Nullable
    private ItemMapping getByDomainPrefixedVariableName(
            @Nonnull MapperFactory mapperFactory,
            @Nonnull CodeListSearchCriteria criteria) {
        // A null OID has length 0. An OID of two characters or fewer cannot hold a two-character
        // prefix plus more, so "EG" is rejected while "EGTESTCD" gives prefix "EG".
        if (StringUtils.length(criteria.getOid()) <= 2) {
            return null;
        }

        // Always the default standard, since no study dataset is known to pick a named one.
        StandardMapper standardMapper = mapperFactory.getDefaultStandardMapper();

        String domainName = StringUtils.substring(criteria.getOid(), 0, 2);
        DatasetMapper datasetMapper = domainName == null ? null : standardMapper.getDatasetMapperByName(domainName);
        if (datasetMapper == null) {
            return null;
        }

        // The whole OID is the variable name, not the part after the prefix: "EGTESTCD" is looked
        // up in dataset "EG".
        VariableModel standardVariable = datasetMapper.getVariableByName(criteria.getOid());
        if (standardVariable == null) {
            return null;
        }

        // This path has no study variable, so the study side of the mapping is null.
        return new ItemMapping(null, standardVariable);
    }

    @Nullable
    private ItemMapping getDotSplitVariableName(
            @Nonnull MapperFactory mapperFactory,
            @Nonnull CodeListSearchCriteria criteria) {
        // Empty tokens are kept, so "EG." gives ["EG", ""] and "A.B.C" gives three parts and is
        // rejected. A null OID gives null.
        String[] parts = StringUtils.splitPreserveAllTokens(criteria.getOid(), '.');
        if (parts == null || parts.length != 2) {
            return null;
        }

        String studyDatasetName = parts[0];
        String studyVariableName = parts[1];

        // Dotted OIDs can only match when a Define-XML is present.
        ModelFactory define = mapperFactory.getDefine();
        if (define == null) {
            return null;
        }

        DatasetModel studyDataset = define.getDatasetByName(studyDatasetName);
        if (studyDataset == null) {
            return null;
        }

        VariableModel studyVariable = studyDataset.getVariableByName(studyVariableName);
        if (studyVariable == null) {
            return null;
        }

        // Goes through findStandardMapper, so the dataset's own standard is used rather than
        // always the default as in the prefix path.
        VariableModel standardVariable = mapperFactory.findStandardVariable(studyVariable);
        if (standardVariable == null) {
            return null;
        }

        return new ItemMapping(studyVariable, standardVariable);
    }
}
