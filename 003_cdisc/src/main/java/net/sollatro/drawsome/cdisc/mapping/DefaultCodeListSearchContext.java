/*
 * Bundles a mapper factory, a terminology mapper and search criteria into an immutable value built
 * through a nested builder. The builder's setters accept null and chain, and the three required
 * references are checked only when build() runs, so a missing one fails there rather than at first
 * use. The getters return the stored references unchanged.
 */
package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

/**
 * Immutable code list search context holding a {@link MapperFactory}, a terminology mapper and
 * the search criteria.
 */
public final class DefaultCodeListSearchContext implements CodeListSearchContext {
  @Nonnull
  private final MapperFactory factory;
  @Nonnull
  private final TerminologyMapper mapper;
  @Nonnull
  private final CodeListSearchCriteria criteria;
  
  /**
   * Reads the builder's fields directly and checks them in the order factory, mapper, criteria, so
   * when several are missing the exception names the mapper factory. IllegalStateException reports
   * an incomplete builder rather than a bad argument.
   */
  private DefaultCodeListSearchContext(@Nonnull Builder builder) {
    if (builder.mapperFactory == null) {
      throw new IllegalStateException("A mapper factory must be provided.");
    }
    
    if (builder.terminologyMapper == null) {
      throw new IllegalStateException("A terminology mapper must be provided.");
    }
    
    if (builder.criteria == null) {
      throw new IllegalStateException("The search criteria must be provided.");
    }
    
    this.factory = builder.mapperFactory;
    this.mapper = builder.terminologyMapper;
    this.criteria = builder.criteria;
  }

  @Nonnull
  @Override
  public MapperFactory getMapperFactory() {
    return factory;
  }
  
  @Nonnull
  @Override
  public TerminologyMapper getTerminologyMapper() {
    return mapper;
  }

  @Nonnull
  @Override
  public CodeListSearchCriteria getCriteria() {
    return criteria;
  }
  
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }
  
  public static final class Builder {
    @Nullable
    private MapperFactory mapperFactory;
    @Nullable
    private TerminologyMapper terminologyMapper;
    @Nullable
    private CodeListSearchCriteria criteria;
    
    private Builder() {}
    
    @Nonnull
    public Builder setMapperFactory(@Nullable MapperFactory mapperFactory) {
      this.mapperFactory = mapperFactory;
      return this;
    }
    
    @Nonnull
    public Builder setTerminologyMapper(@Nullable TerminologyMapper terminologyMapper) {
      this.terminologyMapper = terminologyMapper;
      return this;
    }
    
    @Nonnull
    public Builder setCriteria(@Nullable CodeListSearchCriteria criteria) {
      this.criteria = criteria;
      return this;
    }
    
    /**
     * Each call creates a new context from the builder's current values, so one builder can
     * produce several contexts, and later setter calls do not change contexts already built.
     */
    @Nonnull
    public DefaultCodeListSearchContext build() {
      return new DefaultCodeListSearchContext(this);
    }
  }
}
