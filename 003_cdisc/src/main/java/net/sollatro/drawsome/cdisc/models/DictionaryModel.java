/*
 * A read-only external dictionary reference: OID, name, data type, dictionary, version, comment
 * text with its nullable resolved comment, and extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.DictionaryKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface DictionaryModel
{
    /**
     * The key is built from the OID alone.
     */
    @Nonnull default DictionaryKey asKey() { return DictionaryKey.of(getOid()); }

    @Nullable String getOid();
    @Nullable String getName();
    @Nullable String getDataType();
    @Nullable String getDictionary();
    @Nullable String getVersion();
    @Nullable String getCommentText();
    @Nullable CommentModel getComment();
    @Nonnull ReadonlyBag getExtensions();
}
