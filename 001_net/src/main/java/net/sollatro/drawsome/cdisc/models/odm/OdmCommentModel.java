/*
 * Presents an ODM Comment through the CommentModel interface. The OID and description come
 * straight from the wrapped comment, and each document reference is wrapped in an
 * OdmDocumentReferenceModel that receives this model's factory.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Comment;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;

public final class OdmCommentModel implements CommentModel {
	
	@Nonnull
	private final ModelFactory factory;
	
	@Nonnull
	private final Comment comment;
	
	/**
	 * Package-private, so only code in this package creates these wrappers.
	 */
	OdmCommentModel(
		@Nonnull ModelFactory factory,
		@Nonnull Comment comment)
	{
		this.factory = factory;
		this.comment = comment;
	}
	
	@Nonnull
	public Comment getComment() {
		return comment;
	}

	@Nullable
	@Override
	public String getOid() {
		return comment.getOid();
	}

	@Nullable
	@Override
	public String getDescription() {
		// The localized description is flattened into a single string by LocalizedTextElement.
		return LocalizedTextElement
			.toString(comment.getDescription());
	}

	@Nonnull
	@Override
	public Collection<DocumentReferenceModel> getDocumentReferences() {
		// Every reference gets the same factory this comment was built with.
		return MappingUtils.map(
			comment.getDocumentReferences(),
			r -> new OdmDocumentReferenceModel(factory, r));
	}

	@Nonnull
	@Override
	public ReadonlyBag getExtensions() {
		// No extension attributes are mapped, so an empty bag is returned rather than null.
		return Bags.emptyBag();
	}
}
