package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A reference to a {@link CodeList} element.
 */
public final class CodeListReference extends AbstractElement
{
  /**
   * Written with no namespace prefix, unlike the "def:" and "val:" elements in this package.
   */
  @Nonnull public static final String ELEMENT = "CodeListRef";

  @Nonnull public static final String CODE_LIST_OID_ATTRIBUTE = "CodeListOID";

  /**
   * Creates a new {@link CodeListReference} instance that references a {@link CodeList} with the given OID
   * @param oid The OID of the referenced {@link CodeList}
   * @return A new {@link CodeListReference} referencing the {@link CodeList} with the given OID
   */
  @Nonnull
  public static CodeListReference fromOid(@Nonnull String oid)
  {
    // The OID is stored as an attribute rather than a field, so the new reference is complete once
    // this setter has run.
    CodeListReference ref = new CodeListReference();
    ref.setCodeListOid(oid);
    return ref;
  }

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  /**
   * Gets the {@link CodeList#getOid() OID} of the referenced {@link CodeList}
   * @return The referenced {@link CodeList}'s {@link CodeList#getOid() OID}
   */
  @JsonIgnore
  @Nullable
  public String getCodeListOid()
  {
    return getString(CODE_LIST_OID_ATTRIBUTE);
  }

  /**
   * Sets the {@link CodeList#getOid() OID} of the referenced {@link CodeList}
   * @param oid The referenced {@link CodeList}'s {@link CodeList#getOid() OID}
   */
  @JsonIgnore
  public void setCodeListOid(@Nullable String oid)
  {
    setString(CODE_LIST_OID_ATTRIBUTE, oid);
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // A code list reference recognizes no child elements, so this is always empty.
    return Collections.emptyList();
  }

  @Override
  @Nonnull
  public String toString()
  {
    // A reference with no OID set prints as "-> Code List (null)".
    return "-> Code List (" + getCodeListOid() + ")";
  }

  @Override
  @Nonnull
  public CodeListReference deepCopy()
  {
    // The class has no fields of its own, so everything the copy carries, the OID attribute
    // included, has to come from deepCopyCommon.
    CodeListReference copy = new CodeListReference();
    deepCopyCommon(copy);
    return copy;
  }
}
