/*
 * Presents an ODM Condition as a ConditionModel. The OID, name and description are read from the
 * wrapped condition, and each formal expression is wrapped in an OdmExpressionModel.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ConditionModel;
import net.sollatro.drawsome.cdisc.models.ExpressionModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Condition;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;

public final class OdmConditionModel implements ConditionModel {
	
	@Nonnull
	private final Condition condition;
	
	/**
	 * Unlike the comment model, no factory is held, so this wrapper cannot resolve
	 * cross-referenced items.
	 */
	OdmConditionModel(@Nonnull Condition condition) {
		this.condition = condition;
	}
	
	@Nonnull
	public Condition getCondition() {
		return condition;
	}

	@Nullable
	@Override
	public String getOid() {
		return condition.getOid();
	}

	@Nullable
	@Override
	public String getName() {
		return condition.getName();
	}
	
	@Nullable
	@Override
	public String getDescription() {
		return LocalizedTextElement
			.toString(condition.getDescription());
	}

	@Nonnull
	@Override
	public Collection<ExpressionModel> getFormalExpressions() {
		// The OdmExpressionModel constructor is the mapping function applied to each formal
		// expression.
		return MappingUtils.map(condition.getFormalExpressions(),
			OdmExpressionModel::new);
	}

	@Nonnull
	@Override
	public ReadonlyBag getExtensions() {
		// Extensions are not mapped, so an empty bag is returned.
		return Bags.emptyBag();
	}
}
