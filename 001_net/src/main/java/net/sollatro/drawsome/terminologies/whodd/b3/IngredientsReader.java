/*
 * Reader contract for ingredient records, fixing the generic dictionary reader's element type to
 * Ingredients.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Ingredients;

public interface IngredientsReader extends DictionaryReader<Ingredients> {

}
