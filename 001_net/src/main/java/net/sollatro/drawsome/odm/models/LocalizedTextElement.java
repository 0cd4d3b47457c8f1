/*
 * Serves as the base for elements whose content is a list of translated texts. Its constructors
 * can seed that list, and getPrimaryText picks one text as the primary one. Subclasses reach the
 * list directly through the protected field. deepCopyCommon runs the parent's copying and then
 * appends copies of every text to the copy.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for elements that hold a list of translated texts.
 */
public abstract class LocalizedTextElement extends AbstractElement {

	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull
	protected final List<TranslatedText> translatedTexts = new ArrayList<>();

	protected LocalizedTextElement() {
		super();
	}

	/**
	 * Always adds exactly one entry, even when text is null, so the list is never empty right
	 * after this constructor runs.
	 */
	protected LocalizedTextElement(@Nullable String text) {
		super();
		TranslatedText translatedText = new TranslatedText(text);
		this.translatedTexts.add(translatedText);
	}

	protected LocalizedTextElement(@Nullable String text, @Nullable String language) {
		super();
		TranslatedText translatedText = new TranslatedText(text, language);
		this.translatedTexts.add(translatedText);
	}

	/**
	 * This is a convenience method meant to calculate and return the primary
	 * translated text based on the relative priorities of all its contained
	 * translated texts.
	 * 
	 * @return The primary translated text for this item; {@code null} if there are
	 * 		no defined translated texts
	 */
	@JsonIgnore @Nullable
	public TranslatedText getPrimaryText() {
		// Picks the greatest entry by PRIMARY_COMPARATOR. On a tie, Stream.max keeps the entry
		// that comes earlier in the list, and an empty list yields null.
		return this.translatedTexts.stream()
				.max(TranslatedText.PRIMARY_COMPARATOR)
				.orElse(null);
	}

	public void addTranslatedText(@Nonnull TranslatedText translatedText) {
		Objects.requireNonNull(translatedText);
		this.translatedTexts.add(translatedText);
	}

	public void addTranslatedTexts(@Nonnull Collection<TranslatedText> translatedTexts) {
		for (TranslatedText translatedText : translatedTexts) {
			addTranslatedText(translatedText);
		}
	}

	@JsonIgnore @Nonnull
	public Collection<TranslatedText> getTranslatedTexts() {
		return Collections.unmodifiableCollection(this.translatedTexts);
	}

	public boolean removeTranslatedText(@Nonnull TranslatedText translatedText) {
		return this.translatedTexts.remove(translatedText);
	}

	public boolean removeTranslatedTexts(@Nonnull Collection<TranslatedText> translatedTexts) {
		return this.translatedTexts.removeAll(translatedTexts);
	}

	public void clearTranslatedTexts() {
		this.translatedTexts.clear();
	}

	@Nullable
	public static String toString(@Nullable LocalizedTextElement description) {
		if (description == null) {
			return null;
		}
		TranslatedText translatedText = description.getPrimaryText();
		return TranslatedText.toString(translatedText);
	}

	@Override
	protected void deepCopyCommon(@Nonnull AbstractElement copy) {
		// The cast requires copy to be a LocalizedTextElement. Because texts are appended, copy
		// should start with an empty list, as the no-argument constructor gives; otherwise it ends
		// up with extra entries.
		LocalizedTextElement localizedTextCopy = (LocalizedTextElement) copy;
		super.deepCopyCommon(localizedTextCopy);
		for (TranslatedText translatedText : this.translatedTexts)
			localizedTextCopy.addTranslatedText(translatedText.deepCopy());
	}
}
