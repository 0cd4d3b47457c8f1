package net.sollatro.drawsome.terminologies.snomed;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.snomed.models.SnomedConcept;

/**
 * Defines an API for reading SNOMED concepts (sct2_Concept_Full files).
 */
public interface SnomedConceptReader extends DictionaryReader<SnomedConcept> {}
