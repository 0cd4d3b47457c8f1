package net.sollatro.drawsome.terminologies.unii.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.unii.UniiFileType;
import net.sollatro.drawsome.terminologies.unii.UniiNameReader;
import net.sollatro.drawsome.terminologies.unii.models.UniiName;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The default implementation of the UNII NAMES reader (to read the "UNIIs Names" dictionary file).
 */
public final class DefaultUniiNameReader extends PerLineDictionaryReader<UniiName> implements UniiNameReader {

    // constants for parsing
    private static final int MINIMUM_HEADER_COUNT = 4;

    private DefaultUniiNameReader(@Nonnull InputStream inputStream){
        super(inputStream);
    }

    /**
     * This is the only way to create the reader. A null stream fails here rather than on the first
     * read.
     */
    @Nonnull
    public static UniiNameReader newInstance(@Nonnull InputStream inputStream){
        Objects.requireNonNull(inputStream);
        return new DefaultUniiNameReader(inputStream);
    }

    /**
     * A blank or whitespace-only line is turned into null. Other lines pass through unchanged.
     */
    @Nullable
    @Override
    protected String readRawData(){
        return StringSupport.defaultIfBlank(super.readRawData(), null);
    }

    @Override
    protected boolean hasHeader(){
        return true;
    }

    /**
     * The header is split on tabs, keeping empty tokens. A line with fewer than four columns gives
     * null instead of throwing.
     */
    @Nullable
    @Override
    protected String[] processHeader(@Nonnull String data) throws TerminologyException{
        // no validation of headers, just parsing
        final String[] headerTokens = StringSupport.splitPreserveAllTokens(data, '\t');
        if(headerTokens.length < MINIMUM_HEADER_COUNT){
            // not enough tokens in header line... skip
            return null;
        }

        return headerTokens;
    }

    /**
     * Columns 0 to 3 are required, and a line with fewer than four tab-separated tokens gives
     * null. Every cell is stripped, so an empty or blank cell is stored as null.
     */
    @Nullable
    @Override
    protected UniiName parseRecord(@Nonnull String line){
        // UNIIs Names has:
        // GSRS Name	Type	UNII Code	PT	Status
        final String[] values = StringSupport.splitPreserveAllTokens(line, '\t');

        // skip lines with too few columns
        if(values.length < MINIMUM_HEADER_COUNT){
            return null;
        }

        UniiName uniiName = new UniiName();
        String tmpValue;
        // 0 = Name (GSRS term)
        tmpValue = StringSupport.stripToNull(values[0]);
        uniiName.setName(tmpValue);
        // 1 = Type (name type)
        tmpValue = StringSupport.stripToNull(values[1]);
        uniiName.setType(tmpValue);
        // 2 = UNII Code (identifier)
        tmpValue = StringSupport.stripToNull(values[2]);
        uniiName.setId(tmpValue);
        // 3 = PT (preferred term)
        tmpValue = StringSupport.stripToNull(values[3]);
        uniiName.setPreferredTerm(tmpValue);
        // 4 = Status (optional)
        if(values.length>4) {
            tmpValue = StringSupport.stripToNull(values[4]);
        } else tmpValue = null;
        uniiName.setStatus(tmpValue);

        return uniiName;
    }

    @Nonnull
    @Override
    protected String getFileName(){
        return UniiFileType.NAME.getFileName();
    }

    @Nonnull
    @Override
    protected Class<? extends UniiName> getEntityClass(){
        return UniiName.class;
    }
}
