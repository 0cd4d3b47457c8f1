package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

/** 
 * Resolves a study code list into a standard code list by checking the items
 * referencing it in the study Define.xml. 
 * 
 * <p>If a referencing item maps to a standard item, that standard item's code
 * list is used. If there are multiple mappings, this only returns the first
 * standard code list found.</p>
 *
 */
final class ReferencingVariableCodeListMappingStrategy extends BaseCodeListMappingStrategy {
	@Override
	@Nullable
	public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
		CodeListSearchCriteria criteria = context.getCriteria();
		// Referencing items are found by OID, so without one there is nothing to search.
		if(criteria.getOid() == null) {
			return null;
		}
		
		MapperFactory factory = context.getMapperFactory();
		ModelFactory define = factory.getDefine();
		if(define == null) {
			return null;
		}
		
		Collection<VariableModel> variables = define.getVariablesReferencingCodeList(criteria.getOid());
		Collection<ValueLevelModel> valueLevel = define.getValueLevelReferencingCodeList(criteria.getOid(), false);
		// Variables come before value-level items, so a variable's mapping wins when both resolve.
		List<ItemModel> items = Stream.concat(variables.stream(), valueLevel.stream())
				.collect(Collectors.toList());
		
		TerminologyMapper mapper = context.getTerminologyMapper();
		// Evaluated lazily. The result is the code list of the first item whose standard item and
		// standard code list both resolve.
		return items.stream()
				.map((v) -> findMapping(factory, v))
				.filter(Objects::nonNull)
				.map((m) -> findStandardCodeList(mapper, m))
				.filter(Objects::nonNull)
				.findFirst()
				.orElse(null);
	}
	
	/**
	 * Returns null when the study item has no standard counterpart, so the item is skipped.
	 */
	@Nullable
	private ItemMapping findMapping(@Nonnull MapperFactory factory,
			@Nonnull ItemModel studyItem) {
		ItemModel standardItem = factory.findStandardItem(studyItem);
		if(standardItem == null) {
			return null;
		}
		
		return new ItemMapping(studyItem, standardItem);
	}
}
