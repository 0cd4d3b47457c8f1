/*
 * Presents an ODM code list that has an external code list reference as a DictionaryModel. The
 * static wrap factory is the only way to create one, and it rejects code lists without that
 * reference. Comment OIDs are resolved into comment models through the shared ModelFactory.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DictionaryModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.ExternalCodeList;

public final class OdmDictionaryModel implements DictionaryModel {
    @Nonnull
    private final ModelFactory factory;
    @Nonnull
    private final CodeList codeList;

    /**
     * Private so that every instance passes the check in wrap.
     */
    private OdmDictionaryModel(@Nonnull final ModelFactory factory, @Nonnull final CodeList codeList) {
        this.factory = factory;
        this.codeList = codeList;
    }

    @Nonnull
    public static OdmDictionaryModel wrap(@Nonnull final ModelFactory factory, @Nonnull final CodeList codeList) {
        // Rejects a null code list with a NullPointerException before it is dereferenced below.
        Objects.requireNonNull(codeList);

        // A plain enumerated code list is refused with IllegalArgumentException, because a
        // dictionary needs the external reference.
        if (codeList.getExternalCodeList() == null) {
            throw new IllegalArgumentException("The given code list is not an external code list.");
        }

        return new OdmDictionaryModel(factory, codeList);
    }

    @Nonnull
    public CodeList getCodeList() {
        return this.codeList;
    }

    @Nullable
    @Override
    public String getOid() {
        return this.codeList.getOid();
    }

    @Nullable
    @Override
    public String getName() {
        return this.codeList.getName();
    }

    @Override
    public String getDataType() {
        return this.codeList.getDataType();
    }

    @Nullable
    @Override
    public String getDictionary() {
        // Optional.of is enough because codeList is non-null. An absent external element or
        // dictionary attribute yields null.
        return Optional.of(this.codeList)
                .map(CodeList::getExternalCodeList)
                .map(ExternalCodeList::getDictionary)
                .orElse(null);
    }

    @Nullable
    @Override
    public String getVersion() {
        return Optional.of(this.codeList)
                .map(CodeList::getExternalCodeList)
                .map(ExternalCodeList::getVersion)
                .orElse(null);
    }

    @Nullable
    @Override
    public String getCommentText() {
        return this.codeList.getCommentOid();
    }

    @Nullable
    @Override
    public CommentModel getComment() {
        final String commentOid = this.codeList.getCommentOid();

        // Returns null without a lookup when the code list has no comment OID.
        return commentOid == null ? null : this.factory.getCommentByOid(commentOid);
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        // No extension data is attached to this model.
        return Bags.emptyBag();
    }
}
