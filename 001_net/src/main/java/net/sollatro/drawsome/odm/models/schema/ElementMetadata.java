/*
 * Describes one node of a schema tree: an element name plus its named attribute entries and named
 * child elements, looked up by exact name. The nested builder stores suppliers for attributes and
 * children and runs them only when build is called. A whole tree is therefore materialised from
 * the top down in a single build call, and a child added before its own contents were complete
 * still picks them up. The built object is read-only, and its maps are fixed at construction.
 */
package net.sollatro.drawsome.odm.models.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class ElementMetadata {
  @Nonnull
  private final Map<String, AttributeMetadata> attributeLookup;

  @Nonnull
  private final Map<String, ElementMetadata> elementLookup;

  @Nonnull
  private final String name;

  /**
   * The name is checked before any supplier runs, so a blank name fails without building any
   * children. A child whose own name is blank makes this constructor fail through that child's
   * build.
   */
  private ElementMetadata(@Nonnull Builder builder) {
    if (StringSupport.isBlank(builder.name)) {
      throw new IllegalStateException("The name of an element may not be blank.");
    }

    Map<String, AttributeMetadata> workingAttributeLookup =
        new LinkedHashMap<>(builder.attributeBuilders.size());

    // Suppliers run in insertion order. If two of them return the same name, put keeps the first
    // key's position but takes the later value; for example, attributes a, b, a yield keys [a, b],
    // with a mapped to the last one.
    for (var attributeBuilder : builder.attributeBuilders) {
      AttributeMetadata attribute = attributeBuilder.get();
      workingAttributeLookup.put(attribute.getName(), attribute);
    }

    Map<String, ElementMetadata> workingElementLookup =
        new LinkedHashMap<>(builder.elementBuilders.size());

    for (var elementBuilder : builder.elementBuilders) {
      ElementMetadata element = elementBuilder.get();
      workingElementLookup.put(element.getName(), element);
    }

    // The maps are wrapped read-only, so the key-set views handed out by the name getters cannot
    // alter the lookups.
    this.attributeLookup = Collections.unmodifiableMap(workingAttributeLookup);
    this.elementLookup = Collections.unmodifiableMap(workingElementLookup);
    this.name = builder.name;
  }

  @Nonnull
  public String getName() {
    return name;
  }

  @Nonnull
  public Collection<String> getAttributeNames() {
    return attributeLookup.keySet();
  }

  @Nullable
  public AttributeMetadata getAttribute(@Nonnull String name) {
    return attributeLookup.get(name);
  }

  @Nonnull
  public Collection<String> getElementNames() {
    return elementLookup.keySet();
  }

  @Nullable
  public ElementMetadata getElement(@Nonnull String name) {
    return elementLookup.get(name);
  }

  @Nonnull
  @Override
  public String toString() {
    return "Element: " + name;
  }

  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each build call invokes every stored supplier again, so one builder can produce several trees,
   * and children given as builders are rebuilt each time.
   */
  public static final class Builder {
    @Nonnull
    private final List<Supplier<AttributeMetadata>> attributeBuilders;

    @Nonnull
    private final List<Supplier<ElementMetadata>> elementBuilders;

    @Nullable
    private String name;

    private Builder() {
      this.attributeBuilders = new ArrayList<>();
      this.elementBuilders = new ArrayList<>();
    }

    @Nullable
    public String getName() {
      return name;
    }

    @Nonnull
    public Builder setName(@Nullable String name) {
      this.name = name;
      return this;
    }

    @Nonnull
    public Builder addAttribute(@Nonnull AttributeMetadata.Builder attributeBuilder) {
      Objects.requireNonNull(attributeBuilder);
      this.attributeBuilders.add(attributeBuilder::build);
      return this;
    }

    @Nonnull
    public Builder addAttribute(@Nonnull Supplier<AttributeMetadata> attributeBuilder) {
      Objects.requireNonNull(attributeBuilder);
      this.attributeBuilders.add(attributeBuilder);
      return this;
    }

    @Nonnull
    public Builder addElement(@Nonnull Builder elementBuilder) {
      Objects.requireNonNull(elementBuilder);
      this.elementBuilders.add(elementBuilder::build);
      return this;
    }

    @Nonnull
    public Builder addElement(@Nonnull Supplier<ElementMetadata> elementBuilder) {
      Objects.requireNonNull(elementBuilder);
      this.elementBuilders.add(elementBuilder);
      return this;
    }

    @Nonnull
    public ElementMetadata build() {
      return new ElementMetadata(this);
    }
  };
}
