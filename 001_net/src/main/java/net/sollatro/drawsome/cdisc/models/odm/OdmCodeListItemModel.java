/*
 * Adapts a code list item into a term model whose order number depends on the Define-XML version:
 * when the version equals V1_0 both getOrderNumber and getOrderNumberString read def:Rank, and any
 * other version reads the OrderNumber attribute. The decoded value is taken from the decode's
 * primary text.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;

public abstract class OdmCodeListItemModel extends OdmTermModel {

	@Nonnull
	protected final DefineVersion defineVersion;

	@Nonnull
	protected final CodeListItem item;

	protected OdmCodeListItemModel(
		@Nonnull DefineVersion defineVersion,
		@Nonnull OdmCodeListModel codeList,
		@Nonnull CodeListItem item)
	{
		super(codeList, item);

		this.defineVersion = defineVersion;
		// Kept with its own CodeListItem type so getTerm can return it without a cast.
		this.item = item;
	}

	@Nonnull
	@Override
	public CodeListItem getTerm() {
		return item;
	}

	@Override
	@Nullable
	public Integer getOrderNumber() {
		// Define-XML 1.0 keeps the order in def:Rank
		if (defineVersion.compareTo(DefineVersion.V1_0) == 0)
			return item.getInteger("def:Rank");

		return item.getOrderNumber();
	}

	@Override
	@Nullable
	public String getOrderNumberString() {
		// Uses the same version test as getOrderNumber, so the string and integer forms always
		// come from the same attribute.
		if (defineVersion.compareTo(DefineVersion.V1_0) == 0)
			return item.getString("def:Rank");

		return item.getString("OrderNumber");
	}

	@Nullable
	@Override
	public String getDecodedValue() {
		// Each map step yields empty on a null result, so a missing decode or missing primary text
		// returns null instead of throwing.
		return Optional
			.ofNullable(item.getDecode())
			.map(LocalizedTextElement::getPrimaryText)
			.map(AbstractContentElement::getElementContent)
			.orElse(null);
	}
}
