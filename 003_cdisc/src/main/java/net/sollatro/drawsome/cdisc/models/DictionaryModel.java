package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.DictionaryKey;

public interface DictionaryModel
{
    /**
     * The key is derived from the OID alone.
     */
    @Nonnull default DictionaryKey asKey() { return DictionaryKey.of(getOid()); }

    @Nullable String getOid();
    @Nullable String getName();
    @Nullable String getDataType();
    @Nullable String getDictionary();
    @Nullable String getVersion();
}
