/*
 * Models the arm:AnalysisResultDisplays container, whose only children are AnalysisResultDisplay
 * elements held in an ElementLookup keyed by each display's OID. Every add, get, remove and clear
 * method delegates to that lookup, and getRecognizedElements and deepCopy walk the same contents.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * According to the specification:
 * <p>
 * <code>
 *   <xs:element name="AnalysisResultDisplays">
 *     <xs:complexType>
 *       <xs:sequence>
 *         <xs:element ref="arm:ResultDisplay" maxOccurs="unbounded"/>
 *       </xs:sequence>
 *     </xs:complexType>
 *   </xs:element>
 * </code>
 */
public final class AnalysisResultDisplays extends AbstractElement {
    /** The local name of the element as defined by ODM */
    @SuppressWarnings("WeakerAccess")
    public static final String  ELEMENT_LOCAL_NAME =
            "AnalysisResultDisplays";
    /** The name of the element as defined by ODM */
    public static final String  ELEMENT =
            "arm:AnalysisResultDisplays";

    /**
     * Keyed by AnalysisResultDisplay::getOid; getAnalysisResultDisplayByOid and the other ByOid
     * methods use their argument as that key.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<AnalysisResultDisplay> displays =
            ElementLookup.newInstance(AnalysisResultDisplay.class, AnalysisResultDisplay::getOid);
    /**
     * Jackson writes the displays under the displays property through this private getter,
     * skipping it when empty, because the public getter is JsonIgnore.
     */
    @SuppressWarnings("unused")
    @JsonProperty("displays")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<AnalysisResultDisplay> getDisplaysInitializer() {
        return displays.getElements();
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    public void addAnalysisResultDisplay(@Nonnull AnalysisResultDisplay display) {
        displays.add(display);
    }

    public void addAnalysisResultDisplays(@Nonnull Collection<AnalysisResultDisplay> displays) {
        this.displays.addAll(displays);
    }

    @Nullable
    public AnalysisResultDisplay getAnalysisResultDisplayByOid(@Nonnull String oid) {
        return displays.getElement(oid);
    }

    @Nonnull
    public Collection<AnalysisResultDisplay> getAnalysisResultDisplaysByOid(@Nonnull String oid) {
        return displays.getElements(oid);
    }

    @JsonIgnore
    @Nonnull
    public Collection<AnalysisResultDisplay> getAnalysisResultDisplays() {
        return Collections.unmodifiableCollection(displays.getElements());
    }

    @Nonnull
    public Collection<AnalysisResultDisplay> removeAnalysisResultDisplaysByOid(@Nonnull String oid) {
        // Removes by OID and returns what the lookup hands back for that key, while
        // removeAnalysisResultDisplay removes one given instance and returns a boolean.
        return displays.remove(oid);
    }

    public boolean removeAnalysisResultDisplay(@Nonnull AnalysisResultDisplay display) {
        return displays.remove(display);
    }

    public boolean removeAnalysisResultDisplays(@Nonnull Collection<AnalysisResultDisplay> displays) {
        return this.displays.removeAll(displays);
    }

    public void clearAnalysisResultDisplays() {
        displays.clear();
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Read-only wrapper over the lookup's contents, so a caller walking the children cannot
        // add or remove displays through it.
        return Collections.unmodifiableCollection(displays.getElements());
    }

    @Nonnull
    @Override
    public String toString() {
        return "Analysis Result Displays";
    }

    @Nonnull
    @Override
    public AnalysisResultDisplays deepCopy() {
        final AnalysisResultDisplays analysisDisplays = new AnalysisResultDisplays();
        deepCopyCommon(analysisDisplays);

        // Each display is deep-copied, which in turn deep-copies its description, references and
        // results. It is then added through addAnalysisResultDisplay, so the copy fills its own
        // lookup.
        for (AnalysisResultDisplay display : this.displays.getElements()) {
            analysisDisplays.addAnalysisResultDisplay(display.deepCopy());
        }

        return analysisDisplays;
    }
}
