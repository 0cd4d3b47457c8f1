package net.sollatro.drawsome.terminologies.loinc;

import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.loinc.models.LoincTerm;

/**
 * Reads the standard LOINC terms.
 *
 * @see LoincTerm
 */
public interface LoincTermReader extends DictionaryReader<LoincTerm>
{
    /**
     * Gets the names of the headers.
     *
     * @return the array of the header names.
     */
    @Override
    @Nullable
    String[] getHeaderNames();
}
