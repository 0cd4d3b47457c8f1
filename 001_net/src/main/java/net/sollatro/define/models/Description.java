/*
 * Wraps one text value with a chaining setter; the text is null until set.
 */
package net.sollatro.define.models;

/** A translated text of a define.xml element (Description/TranslatedText). */
public class Description {
    private String text;

    public String getText() {
        return text;
    }

    public Description setText(String text) {
        this.text = text;
        return this;
    }
}
