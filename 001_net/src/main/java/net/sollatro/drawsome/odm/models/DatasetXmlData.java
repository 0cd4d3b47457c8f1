/*
 * Base for dataset-level data elements that hold an ordered list of item group data plus study and
 * metadata-version OIDs, kept as string attributes through the inherited getString and setString.
 * Subclasses supply the element name and call deepCopyCommon from their own deepCopy to get the
 * shared attributes and a deep copy of every item group. Callers change the list only through the
 * add, remove and clear methods, because the getter hands out a read-only view.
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

public abstract class DatasetXmlData extends AbstractElement {
    
    public static final String STUDY_OID_ATTRIBUTE = "StudyOID";
    public static final String META_DATA_VERSION_OID_ATTRIBUTE = "MetaDataVersionOID";
    
    /**
     * Jackson writes this field directly and omits it when the list is empty; the getter is
     * ignored so the list is not emitted twice.
     */
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<ItemGroupData> itemGroupData = new ArrayList<>();
    
    protected DatasetXmlData() {
        
    }
    
    public void addItemGroupData(@Nonnull ItemGroupData data) {
        Objects.requireNonNull(data);
        this.itemGroupData.add(data);
    }
    
    /**
     * Each group goes through the single-item add, so a null entry throws NullPointerException
     * after the entries before it have already been added.
     */
    public void addItemGroupData(@Nonnull Collection<ItemGroupData> data) {
        for (ItemGroupData group : data) {
            this.addItemGroupData(group);
        }
    }
    
    @Nonnull
    @JsonIgnore
    public Collection<ItemGroupData> getItemGroupData() {
        // The view is live: later adds and removes on this object show through it, but callers
        // cannot modify the list through it.
        return Collections.unmodifiableList(this.itemGroupData);
    }
    
    public boolean removeItemGroupData(@Nonnull ItemGroupData data) {
        return this.itemGroupData.remove(data);
    }
    
    public boolean removeItemGroupData(@Nonnull Collection<ItemGroupData> data) {
        return this.itemGroupData.removeAll(data);
    }
    
    public void clearItemGroupData() {
        this.itemGroupData.clear();
    }
    
    @Nullable
    @JsonIgnore
    public String getStudyOid() {
        return this.getString(DatasetXmlData.STUDY_OID_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setStudyOid(@Nullable String value) {
        this.setString(DatasetXmlData.STUDY_OID_ATTRIBUTE, value);
    }
    
    @Nullable
    @JsonIgnore
    public String getMetaDataVersionOid() {
        return this.getString(DatasetXmlData.META_DATA_VERSION_OID_ATTRIBUTE);
    }
    
    @JsonIgnore
    public void setMetaDataVersionOid(@Nullable String value) {
        this.setString(DatasetXmlData.META_DATA_VERSION_OID_ATTRIBUTE, value);
    }
    
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Item groups are the only recognized children; the view wraps the read-only list, so it
        // also follows later changes.
        return Collections.<AbstractElement> unmodifiableCollection(this.getItemGroupData());
    }
    
    @Override
    protected void deepCopyCommon(@Nonnull AbstractElement copy) {
        // The cast requires the copy to be an instance of a DatasetXmlData subclass; any other
        // element throws ClassCastException.
        DatasetXmlData dataCopy = ((DatasetXmlData) copy);
        
        super.deepCopyCommon(dataCopy);
        
        // Each group is deep-copied rather than shared, so editing the copy's groups never touches
        // this object's groups.
        for (ItemGroupData data : this.itemGroupData) {
            dataCopy.addItemGroupData(data.deepCopy());
        }
    }
}
