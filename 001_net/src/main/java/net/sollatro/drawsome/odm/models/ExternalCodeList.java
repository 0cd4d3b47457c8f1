/*
 * Models an ExternalCodeList element that names an outside code list only through four string
 * attributes, Dictionary, Version, ref and href, and has no child elements. Each getter and setter
 * pair reads or writes one attribute through the inherited string storage. deepCopy relies on the
 * superclass copy step alone, because this class declares no fields of its own.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ExternalCodeList extends AbstractElement {
    
    public static final String ELEMENT = "ExternalCodeList";
    
    /**
     * Keys passed to getString and setString; each getter and setter pair below uses exactly one
     * of them.
     */
    public static final String DICTIONARY_ATTRIBUTE = "Dictionary";
    public static final String VERSION_ATTRIBUTE = "Version";
    public static final String REF_ATTRIBUTE = "ref";
    public static final String HREF_ATTRIBUTE = "href";
    
    public ExternalCodeList() {
        super();
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return ExternalCodeList.ELEMENT;
    }
    
    @Nullable
    @JsonIgnore
    public String getDictionary() {
        return this.getString(ExternalCodeList.DICTIONARY_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setDictionary(@Nullable String value) {
        this.setString(ExternalCodeList.DICTIONARY_ATTRIBUTE, value);
    }
    
    @Nullable
    @JsonIgnore
    public String getVersion() {
        return this.getString(ExternalCodeList.VERSION_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setVersion(@Nullable String value) {
        this.setString(ExternalCodeList.VERSION_ATTRIBUTE, value);
    }
    
    @Nullable
    @JsonIgnore
    public String getRef() {
        return this.getString(ExternalCodeList.REF_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setRef(@Nullable String value) {
        this.setString(ExternalCodeList.REF_ATTRIBUTE, value);
    }
    
    @Nullable
    @JsonIgnore
    public String getHref() {
        return this.getString(ExternalCodeList.HREF_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setHref(@Nullable String value) {
        this.setString(ExternalCodeList.HREF_ATTRIBUTE, value);
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // No child elements are recognized, so nothing nested is reported here.
        return Collections.emptyList();
    }
    
    @Nonnull
    @Override
    public String toString() {
        // There is no space before the parenthesis, and null values print literally: dictionary
        // "X" with version "2" gives "External Code List: X(2)", and with no version "External
        // Code List: X(null)".
        return "External Code List: " + this.getDictionary() + "(" + this.getVersion() + ")";
    }
    
    @Nonnull
    @Override
    public ExternalCodeList deepCopy() {
        ExternalCodeList copy = new ExternalCodeList();
        
        // All state is attribute data held by the superclass, so its copy step makes up the whole
        // copy.
        super.deepCopyCommon(copy);
        return copy;
    }
}
