/*
 * Serves as the standard mapper for a single model factory. It answers item, document, comment and
 * method queries straight from that factory and passes domain resolution to a separate resolver.
 * Dataset mappers are made on demand, one for each matching standard dataset, and each is bound to
 * the same factory.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.resolution.ContextualResolvedDomain;
import net.sollatro.drawsome.cdisc.resolution.DatasetContext;
import net.sollatro.drawsome.cdisc.resolution.DomainResolver;
import net.sollatro.drawsome.cdisc.resolution.ResolvedDomain;

public final class DefaultStandardMapper implements StandardMapper {
  @Nonnull
  private final ModelFactory standard;
  @Nonnull
  private final DomainResolver resolver;
  
  private DefaultStandardMapper(@Nonnull ModelFactory standard, @Nonnull DomainResolver resolver) {   
    this.standard = standard;
    this.resolver = resolver;
  }
  
  @Nonnull
  public static DefaultStandardMapper newInstance(@Nonnull ModelFactory standard, @Nonnull DomainResolver resolver) {
    Objects.requireNonNull(standard);
    Objects.requireNonNull(resolver);
    return new DefaultStandardMapper(standard, resolver);
  }
  
  @Nonnull
  @Override
  public ModelFactory getPrimaryStandard() {
    return standard;
  }
  
  @Nonnull
  @Override
  public Collection<ModelFactory> getStandards() {
    // The standards collection holds just the primary standard.
    return Collections.singletonList(standard);
  }
  
  @Nonnull
  @Override
  public Collection<DatasetMapper> getDatasetMappersByName(@Nonnull String name) {
    // Every call makes a new DefaultDatasetMapper for each dataset, so their lazily built name
    // matchers are not shared between calls, and keeping a returned mapper avoids rebuilding them.
    // The returned list is unmodifiable.
    return standard.getDatasetsByName(name)
        .stream()
        .map(d -> DefaultDatasetMapper.newInstance(standard, d))
        .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
  }
  
  @Nonnull
  @Override
  public Collection<DatasetMapper> getDatasetMappers() {
    // Built the same way as getDatasetMappersByName, over all of the factory's datasets in the
    // order the factory returns them.
    return standard.getDatasets()
        .stream()
        .map(d -> DefaultDatasetMapper.newInstance(standard, d))
        .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
  }

  @Nullable
  @Override
  public ContextualResolvedDomain resolveDomain(@Nonnull DatasetContext context) {
    // A null resolution is returned as null. Otherwise the resolved domain is paired with this
    // mapper's standard.
    ResolvedDomain resolvedDomain = resolver.resolve(context);
    return resolvedDomain == null ? null : ContextualResolvedDomain.newInstance(resolvedDomain, standard);
  }
  
  @Override
  @Nonnull
  public Collection<VariableModel> getVariables() {
    // Variables and value-level definitions come from the whole factory, not from any one dataset.
    return standard.getVariables();
  }
  
  @Override
  @Nonnull
  public Collection<ValueLevelModel> getValueLevel() {
    return standard.getValueLevel();
  }
  
  @Nonnull
  @Override
  public Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid) {
    // Document, comment and method lookups return whatever the factory returns, with no filtering
    // here.
    return standard.getDocumentsByOid(oid);
  }

  @Nonnull
  @Override
  public Collection<DocumentModel> getDocuments() {
    return standard.getDocuments();
  }
  
  @Nonnull
  @Override
  public Collection<CommentModel> getCommentsByOid(@Nonnull String oid) {
    return standard.getCommentsByOid(oid);
  }

  @Nonnull
  @Override
  public Collection<CommentModel> getComments() {
    return standard.getComments();
  }
  
  @Nonnull
  @Override
  public Collection<MethodModel> getMethodsByOid(@Nonnull String oid) {
    return standard.getMethodsByOid(oid);
  }

  @Nonnull
  @Override
  public Collection<MethodModel> getMethods() {
    return standard.getMethods();
  }

  /**
   * The factory and resolver passed in are not closed here.
   */
  @Override
  public void close() {    
    // Nothing to release.
  }
}
