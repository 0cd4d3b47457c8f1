/*
 * Models a def:CommentDef element whose OID lives in the inherited attribute store, while its
 * optional description and ordered document references are held in fields of its own. The add
 * methods reject nulls and the getter hands out a read-only view. getRecognizedElements and
 * deepCopy both walk the same two fields, so a new child field needs handling in both.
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
 * Represents a comment item definition in an ODM file
 */
public final class Comment extends AbstractElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "CommentDef";
  @Nonnull public static final String ELEMENT = "def:CommentDef";

  @Nonnull public static final String OID_ATTRIBUTE = "OID";

  /**
   * NON_EMPTY leaves the key out of the JSON when the list has no entries.
   */
  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Nonnull private final List<DocumentReference> documentReferences = new ArrayList<>();

  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @Nullable private Description description;

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  @JsonIgnore
  @Nullable
  public String getOid()
  {
    return getString(OID_ATTRIBUTE);
  }

  @JsonIgnore
  public void setOid(@Nullable String value)
  {
    setString(OID_ATTRIBUTE, value);
  }

  @JsonIgnore
  @Nullable
  public Description getDescription()
  {
    return description;
  }

  public void setDescription(@Nullable Description description)
  {
    this.description = description;
  }

  public void addDocumentReference(@Nonnull DocumentReference documentRef)
  {
    Objects.requireNonNull(documentRef);
    documentReferences.add(documentRef);
  }

  public void addDocumentReferences(@Nonnull Collection<DocumentReference> documentRefs)
  {
    // Each entry goes through addDocumentReference, so a null stops the loop: for [a, null, b], a
    // stays added, NullPointerException is thrown and b is never reached.
    for (DocumentReference ref : documentRefs)
    {
      addDocumentReference(ref);
    }
  }

  public @Nonnull Collection<DocumentReference> getDocumentReferences()
  {
    // A read-only view over the live list, so later adds and removes show through it, but callers
    // cannot change the list through it.
    return Collections.unmodifiableList(documentReferences);
  }

  public boolean removeDocumentReference(@Nonnull DocumentReference documentRef)
  {
    return documentReferences.remove(documentRef);
  }

  public boolean removeDocumentReferences(@Nonnull Collection<DocumentReference> documentRefs)
  {
    return documentReferences.removeAll(documentRefs);
  }

  public void clearDocumentReferences()
  {
    documentReferences.clear();
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // Builds a fresh list on each call, with the description, if any, ahead of the document
    // references in insertion order.
    List<AbstractElement> ret = new ArrayList<>();
    if (description != null) ret.add(description);

    ret.addAll(documentReferences);
    return ret;
  }

  @Override
  @Nonnull
  public String toString()
  {
    return "Comment: " + getDescription() + " (" + getOid() + ")";
  }

  @Override
  @Nonnull
  public Comment deepCopy()
  {
    Comment copy = new Comment();
    deepCopyCommon(copy);
    if (description != null)
    {
      copy.setDescription(this.description.deepCopy());
    }
    for (DocumentReference ref : documentReferences)
    {
      copy.addDocumentReference(ref.deepCopy());
    }
    return copy;
  }
}
