package net.sollatro.drawsome.terminologies.snomed;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.snomed.models.SnomedDescription;

/**
 * Defines an API for reading SNOMED descriptions (sct2_Description_Full files).
 */
public interface SnomedDescriptionReader extends DictionaryReader<SnomedDescription> {}
