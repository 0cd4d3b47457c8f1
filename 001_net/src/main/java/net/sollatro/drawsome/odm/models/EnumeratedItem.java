/*
 * Models an EnumeratedItem, a Term whose recognized children are read through the inherited
 * accessors in a fixed order: alias, CDISC synonyms, CDISC definition, then preferred term, with
 * any absent single-valued part left out. Copying fills an empty instance through the Term-level
 * copy step.
 */
package net.sollatro.drawsome.odm.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

public final class EnumeratedItem extends Term {
    
    public static final String ELEMENT = "EnumeratedItem";
    
    public EnumeratedItem() {
        super();
    }
    
    @Nonnull
    @Override
    public String getElementName() {
        return EnumeratedItem.ELEMENT;
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A fresh list is built on each call; for example, an alias and two synonyms with no
        // definition or preferred term give three children, the alias first.
        List<AbstractElement> children = new ArrayList<>();
        
        if (this.getAlias() != null) {
            children.add(this.getAlias());
        }
        
        children.addAll(this.getCdiscSynonyms());
        
        if (this.getCdiscDefinition() != null) {
            children.add(this.getCdiscDefinition());
        }
        
        if (this.getPreferredTerm() != null) {
            children.add(this.getPreferredTerm());
        }
        
        return children;
    }
    
    @Nonnull
    @Override
    public String toString() {
        return "Enumerated Item: " + this.getCodedValue();
    }
    
    @Nonnull
    @Override
    public EnumeratedItem deepCopy() {
        // Created empty so that the inherited copy step supplies the coded value and all Term
        // children.
        EnumeratedItem copy = new EnumeratedItem();
        
        super.deepCopyCommon(copy);
        return copy;
    }
}
