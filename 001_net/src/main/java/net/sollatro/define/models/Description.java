package net.sollatro.define.models;

/** A translated text of a define.xml element (Description/TranslatedText). */
public class Description {
    private String text;
    private String language;

    public String getText() {
        return text;
    }

    public Description setText(String text) {
        this.text = text;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public Description setLanguage(String language) {
        this.language = language;
        return this;
    }
}
