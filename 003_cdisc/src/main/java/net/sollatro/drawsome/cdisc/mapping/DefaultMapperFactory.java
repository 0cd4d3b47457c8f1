/*
 * Builds and holds the mappers that link study datasets to standard definitions and controlled
 * terminologies, and answers questions about split, parent and supplemental datasets. The nested
 * Builder collects suppliers, invokes them in build(), wraps each resulting ModelFactory or
 * ControlledTerminologyReader in a mapper, and passes the finished mappers to the private
 * constructor. Default standards share one domain resolver and are merged into one compound
 * mapper. Each named standard gets its own mapper unless the same instance was already mapped.
 * Split logic trims a dataset name down to its resolved domain name, and the parent and
 * supplemental lookups apply that against the define model.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.resolution.ContextualResolvedDomain;
import net.sollatro.drawsome.cdisc.resolution.DatasetContext;
import net.sollatro.drawsome.cdisc.resolution.DefaultDomainResolverContext;
import net.sollatro.drawsome.cdisc.resolution.DefaultStandardContext;
import net.sollatro.drawsome.cdisc.resolution.DomainResolver;
import net.sollatro.drawsome.cdisc.resolution.DomainResolverFactory;
import net.sollatro.drawsome.cdisc.resolution.ResolvedDomain;
import net.sollatro.drawsome.cdisc.resolution.StandardContext;
import net.sollatro.drawsome.cdisc.searching.StandardSearchCriteria;
import net.sollatro.drawsome.cdisc.searching.TerminologySearchCriteria;
import net.sollatro.drawsome.cdisc.sources.SourceType;
import net.sollatro.drawsome.cdisc.terminologies.ControlledTerminologyReader;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances come only from Builder.build() because the constructor is private; when define is
 * null, every parent and supplemental lookup returns an empty result.
 */
public final class DefaultMapperFactory implements MapperFactory {

  /**
   * Null when the builder was given no define; when set, it is also placed in every domain
   * resolver context the builder creates.
   */
  @Nullable
  private final ModelFactory define;

  @Nonnull
  private final StandardMapper defaultStandardMapper;

  /**
   * Keys keep registration order; a value is null when the resolver factory returned null for that
   * named standard, so code that walks the values skips nulls.
   */
  @Nonnull
  private final Map<String, StandardMapper> namedStandardMapperLookup;

  @Nonnull
  private final TerminologyMapper defaultTerminologyMapper;

  @Nonnull
  private final Map<String, TerminologyMapper> namedTerminologyMapperLookup;

  /**
   * An EmptyTerminologyMapper when no define terminology supplier was set, which keeps this field
   * non-null.
   */
  @Nonnull
  private final TerminologyMapper defineTerminologyMapper;

  private DefaultMapperFactory(
      @Nullable ModelFactory define,
      @Nonnull StandardMapper defaultStandardMapper,
      @Nonnull Map<String, StandardMapper> namedStandardMappers,
      @Nonnull TerminologyMapper defaultTerminologyMapper,
      @Nonnull Map<String, TerminologyMapper> namedTerminologyMappers,
      @Nonnull TerminologyMapper defineTerminologyMapper) {
    this.define = define;
    this.defaultStandardMapper = defaultStandardMapper;
    this.namedStandardMapperLookup = namedStandardMappers;
    this.defaultTerminologyMapper = defaultTerminologyMapper;
    this.namedTerminologyMapperLookup = namedTerminologyMappers;
    this.defineTerminologyMapper = defineTerminologyMapper;
  }

  @Override
  @Nullable
  public ModelFactory getDefine() {
    return define;
  }

  @Override
  @Nonnull
  public StandardMapper getDefaultStandardMapper() {
    return defaultStandardMapper;
  }

  @Override
  @Nonnull
  public Set<String> getNamedStandardNames() {
    // The view includes names whose mapper is null.
    return Collections.unmodifiableSet(namedStandardMapperLookup.keySet());
  }

  @Override
  @Nullable
  public StandardMapper getStandardMapper(@Nonnull String name) {
    // Returns null both for an unknown name and for a name whose resolver could not be created.
    return namedStandardMapperLookup.get(name);
  }

  @Override
  @Nonnull
  public Set<StandardMapper> findStandardMappers(@Nonnull StandardSearchCriteria criteria) {
    Objects.requireNonNull(criteria);
    // Candidates come default first, then named in registration order; the LinkedHashSet keeps
    // that order and drops a mapper reached twice, as when one standard is registered under two
    // names and so shares one cached mapper.
    return getStandardMappers(criteria)
        .filter(ss -> isMatch(ss, criteria))
        .collect(Collectors.collectingAndThen(
            Collectors.toCollection(LinkedHashSet::new),
            Collections::unmodifiableSet
        ));
  }

  @Nonnull
  private Stream<StandardMapper> getStandardMappers(@Nonnull StandardSearchCriteria criteria) {
    // The two criteria flags choose which sources are searched; with both false the result is
    // empty.
    Stream<StandardMapper> defaultSources =
        criteria.isDefaultIncluded() ?
            Stream.of(getDefaultStandardMapper()) :
            Stream.empty();
    Stream<StandardMapper> namedSources =
        criteria.isNamedIncluded() ?
            namedStandardMapperLookup.values().stream().filter(Objects::nonNull) :
            Stream.empty();
    return Stream.concat(defaultSources, namedSources);
  }

  private boolean isMatch(@Nonnull StandardMapper mapper, @Nonnull StandardSearchCriteria criteria) {
    StandardMetadata metadata = mapper.getPrimaryMetadata();
    return criteria.matches(metadata);
  }

  @Override
  @Nonnull
  public TerminologyMapper getDefaultTerminologyMapper() {
    return defaultTerminologyMapper;
  }

  @Override
  @Nonnull
  public Set<String> getNamedTerminologyNames() {
    return Collections.unmodifiableSet(namedTerminologyMapperLookup.keySet());
  }

  @Override
  @Nullable
  public TerminologyMapper getTerminologyMapper(@Nonnull String name) {
    return namedTerminologyMapperLookup.get(name);
  }

  @Override
  @Nonnull
  public Set<TerminologyMapper> findTerminologyMappers(@Nonnull TerminologySearchCriteria criteria) {
    Objects.requireNonNull(criteria);
    // Only criteria that ask for terminology sources reach the mappers; any other source selection
    // returns an empty set before any mapper is consulted.
    if (!criteria.getSourceTypes().contains(SourceType.TERMINOLOGY))
      return Collections.emptySet();
    return getTerminologyMappers(criteria)
        .filter(ss -> isMatch(ss, criteria))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Nonnull
  private Stream<TerminologyMapper> getTerminologyMappers(@Nonnull TerminologySearchCriteria criteria) {
    Stream<TerminologyMapper> defaultSources =
        criteria.isDefaultIncluded() ?
            Stream.of(getDefaultTerminologyMapper()) :
            Stream.empty();
    Stream<TerminologyMapper> namedSources =
        criteria.isNamedIncluded() ?
            namedTerminologyMapperLookup.values().stream() :
            Stream.empty();
    return Stream.concat(defaultSources, namedSources);
  }

  private boolean isMatch(@Nonnull TerminologyMapper mapper, @Nonnull TerminologySearchCriteria criteria) {
    TerminologyMetadata metadata = mapper.getPrimaryMetadata();
    return criteria.matches(metadata);
  }

  @Override
  @Nonnull
  public TerminologyMapper getDefineTerminology() {
    return defineTerminologyMapper;
  }

  @Override
  public boolean isSplitDataset(@Nonnull DatasetModel studyDataset) {
    // A dataset is split when its name differs from the non-split name derived for it, e.g. ABXY
    // against a derived AB; if the standard lacks split support, the derived name is the name
    // itself and the answer is false.
    String nonSplitName = getNonSplitDatasetName(studyDataset);
    return !Objects.equals(studyDataset.getName(), nonSplitName);
  }

  public static boolean isSplitDataset(
      @Nullable StandardType standardType,
      @Nullable String datasetName,
      @Nullable String domainName) {
    // Unlike the instance variants, this resolves nothing: the caller supplies the type and domain
    // name, and a null type means not split.
    if (standardType == null || !standardType.supportsSplitDatasets())
      return false;
    String nonSplitName = getNonSplitDatasetName(datasetName, domainName);
    return !Objects.equals(datasetName, nonSplitName);
  }

  @Override
  public boolean isSplitDataset(
      @Nullable String datasetName,
      @Nonnull Collection<String> variableNames) {
    // The domain is resolved from the name and the variable names through a DatasetContext built
    // from the define.
    String nonSplitName = getNonSplitDatasetName(datasetName, variableNames);
    return !Objects.equals(datasetName, nonSplitName);
  }

  @Override
  @Nonnull
  public Collection<DatasetModel> findParentDatasets(@Nonnull DatasetModel studyDataset) {
    Objects.requireNonNull(studyDataset);
    if (define == null)
      return Collections.emptyList();
    // The parent name comes from the primary metadata of the mapper found for this dataset;
    // without metadata or a parent name there is nothing to look up.
    StandardMapper standardMapper = findStandardMapper(studyDataset);
    StandardMetadata metadata = standardMapper.getPrimaryMetadata();
    if (metadata == null)
      return Collections.emptyList();
    String parentName = metadata.getParentDatasetName(studyDataset.getName());
    if (parentName == null)
      return Collections.emptyList();
    // Lookups go from most to least direct: the exact parent name in the define, then the parent
    // name with this dataset's split suffix removed, then every define dataset that maps to the
    // parent's definition.
    DatasetModel parentDataset = define.getDatasetByName(parentName);
    if (parentDataset != null)
      return Collections.singletonList(parentDataset);
    DatasetModel nonSplitParentDataset = getNonSplitParentDataset(standardMapper, studyDataset, parentName);
    if (nonSplitParentDataset != null)
      return Collections.singletonList(nonSplitParentDataset);
    return getSplitParentDataset(standardMapper, parentName);
  }

  @Nullable
  private DatasetModel getNonSplitParentDataset(
      @Nonnull StandardMapper standardMapper,
      @Nonnull DatasetModel studyDataset,
      @Nonnull String parentName) {
    if (define == null)
      return null;
    String nonSplitName = getNonSplitDatasetName(standardMapper, studyDataset);
    // The split suffix is what follows the non-split prefix: dataset ABXY with non-split name AB
    // gives XY, and parent name PABXY trims to PAB. An unsplit dataset has an empty suffix and
    // yields null. A parent name that does not end with the suffix is looked up unchanged.
    String trailing = StringUtils.removeStart(studyDataset.getName(), nonSplitName);
    if (StringUtils.isEmpty(trailing))
      return null;
    String trimmedName = StringUtils.removeEnd(parentName, trailing);
    return define.getDatasetByName(trimmedName);
  }

  @Nonnull
  private List<DatasetModel> getSplitParentDataset(@Nonnull StandardMapper standardMapper, @Nonnull String parentName) {
    if (define == null)
      return Collections.emptyList();
    // The parent's definition is fetched from the standard by the parent name; if the standard has
    // no dataset of that name, there are no split parents.
    DatasetMapper datasetMapper = standardMapper.getDatasetMapperByName(parentName);
    if (datasetMapper == null)
      return Collections.emptyList();
    // Resolves a mapper for every dataset in the define and keeps those whose definition is the
    // parent's, so all split parts of one parent can be returned, in define order.
    List<DatasetModel> splitParentDatasets = define.getDatasets()
        .stream()
        .filter(d -> isParent(datasetMapper, d))
        .collect(Collectors.toList());
    return Collections.unmodifiableList(splitParentDatasets);
  }

  private boolean isParent(@Nonnull DatasetMapper expectedMapper, @Nonnull DatasetModel studyDataset) {
    StandardMapper standardMapper = findStandardMapper(studyDataset);
    DatasetMapper actualMapper = standardMapper.findDatasetMapper(studyDataset);
    // Definitions are compared by reference, so a match needs the very same dataset object from
    // both mappers.
    return actualMapper != null && expectedMapper.getDataset() == actualMapper.getDataset();
  }

  @Override
  @Nullable
  public String getNonSplitDatasetName(@Nonnull DatasetModel studyDataset) {
    Objects.requireNonNull(studyDataset);
    // The mapper is chosen per dataset first, because split support and domain resolution depend
    // on that mapper's standard.
    StandardMapper mapper = findStandardMapper(studyDataset);
    return getNonSplitDatasetName(mapper, studyDataset);
  }

  @Nullable
  private String getNonSplitDatasetName(@Nonnull StandardMapper mapper, @Nonnull DatasetModel studyDataset) {
    String name = studyDataset.getName();
    StandardMetadata metadata = mapper.getPrimaryMetadata();
    // Without primary metadata, or without split support, the name is kept as is and no domain
    // resolution is done.
    if (metadata == null || !metadata.getType().supportsSplitDatasets())
      return name;
    // Otherwise the dataset's domain is resolved and the name is trimmed to the domain name by the
    // static helper below.
    ContextualResolvedDomain ctxResolvedDomain = mapper.resolveDomain(studyDataset);
    return getNonSplitDatasetName(name, ctxResolvedDomain);
  }

  @Override
  @Nullable
  public String getNonSplitDatasetName(
      @Nullable String datasetName,
      @Nonnull Collection<String> variableNames) {
    // Here the mapper is looked up by name alone, since no DatasetModel is available.
    StandardMapper mapper = findStandardMapper(datasetName);
    return getNonSplitDatasetName(mapper, datasetName, variableNames);
  }

  @Nullable
  private String getNonSplitDatasetName(
      @Nonnull StandardMapper mapper,
      @Nullable String datasetName,
      @Nonnull Collection<String> variableNames) {
    StandardMetadata metadata = mapper.getPrimaryMetadata();
    if (metadata == null || !metadata.getType().supportsSplitDatasets())
      return datasetName;
    // When from() yields null, no domain is resolved and the name comes back unchanged.
    DatasetContext context = DatasetContext.from(getDefine(), datasetName, variableNames);
    ContextualResolvedDomain resolvedDomain = context == null ? null : mapper.resolveDomain(context);
    return getNonSplitDatasetName(datasetName, resolvedDomain);
  }

  @Nullable
  private static String getNonSplitDatasetName(
      @Nullable String datasetName,
      @Nullable ContextualResolvedDomain ctxResolvedDomain) {
    // A dataset whose domain could not be resolved keeps its own name.
    if (ctxResolvedDomain == null)
      return datasetName;
    ResolvedDomain resolvedDomain = ctxResolvedDomain.getResolvedDomain();
    String domainName = resolvedDomain.getDomainName();
    return getNonSplitDatasetName(datasetName, domainName);
  }

  @Nullable
  public static String getNonSplitDatasetName(
      @Nullable StandardType standardType,
      @Nullable String datasetName,
      @Nullable String domainName) {
    // Standard types without split support keep the dataset name without comparing it to the
    // domain.
    if (standardType == null || !standardType.supportsSplitDatasets())
      return datasetName;
    return getNonSplitDatasetName(datasetName, domainName);
  }

  @Nullable
  private static String getNonSplitDatasetName(@Nullable String datasetName, @Nullable String domainName) {
    // ABXY with domain AB: length 4 exceeds 2 and the name starts with AB, so AB is returned. A
    // name equal to or shorter than the domain, a null name (length 0), or a name not starting
    // with the domain comes back unchanged. A null domain never matches a non-null name.
    if (StringUtils.length(datasetName) <= StringUtils.length(domainName))
      return datasetName;
    if (!StringUtils.startsWith(datasetName, domainName))
      return datasetName;
    return domainName;
  }

  @Override
  @Nonnull
  public Collection<DatasetModel> findSupplementalDatasets(@Nonnull DatasetModel studyDataset) {
    Objects.requireNonNull(studyDataset);
    if (define == null)
      return Collections.emptyList();
    // Each define dataset is tested by asking for its own parents, so findParentDatasets runs once
    // per dataset in the define; results keep define order.
    List<DatasetModel> supplemental = define.getDatasets()
        .stream()
        .filter(d -> isChild(studyDataset, d))
        .collect(Collectors.toList());
    return Collections.unmodifiableCollection(supplemental);
  }

  private boolean isChild(@Nonnull DatasetModel parent, @Nonnull DatasetModel dataset) {
    // The match relies on DatasetModel equality through List.contains.
    return findParentDatasets(dataset).contains(parent);
  }

  @Override
  public void close() throws MappingException {
    // Closes in a fixed order: the default standard mapper, each non-null named one, then the
    // terminology mappers. A MappingException from any close stops the closes after it.
    defaultStandardMapper.close();
    for (StandardMapper namedStandardMapper : namedStandardMapperLookup.values()) {
      if (namedStandardMapper != null)
        namedStandardMapper.close();
    }
    defaultTerminologyMapper.close();
    for (TerminologyMapper namedTerminologyMapper : namedTerminologyMapperLookup.values()) {
      namedTerminologyMapper.close();
    }
    defineTerminologyMapper.close();
  }

  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds suppliers rather than instances; build() invokes each registered supplier, and a second
   * build() call invokes them all again.
   */
  public static final class Builder {

    /**
     * Required: build() throws IllegalStateException while this is null.
     */
    @Nullable
    private DomainResolverFactory resolverFactory;

    @Nullable
    private Supplier<ModelFactory> defineFactory;

    /**
     * Kept in insertion order; adding one instance twice is allowed, and the two entries collapse
     * in build() into one cached mapper.
     */
    @Nonnull
    private final List<Supplier<ModelFactory>> standardFactories;

    @Nonnull
    private final List<Supplier<ControlledTerminologyReader>> terminologyFactories;

    /**
     * A LinkedHashMap keeps each name at its first insertion position; registering a name again
     * replaces its supplier without moving it.
     */
    @Nonnull
    private final Map<String, Supplier<ModelFactory>> namedStandardFactoryLookup;

    @Nonnull
    private final Map<String, Supplier<ControlledTerminologyReader>> namedTerminologyFactoryLookup;

    @Nullable
    private Supplier<ControlledTerminologyReader> defineTerminologyFactory;

    private Builder() {
      this.standardFactories = new ArrayList<>();
      this.terminologyFactories = new ArrayList<>();
      this.namedStandardFactoryLookup = new LinkedHashMap<>();
      this.namedTerminologyFactoryLookup = new LinkedHashMap<>();
    }

    @Nonnull
    public Builder setDomainResolver(@Nullable DomainResolver resolver) {
      // Wraps a fixed resolver in a factory that ignores its context, so the default resolver and
      // every named resolver are this one instance; null clears the factory.
      return setDomainResolverFactory(resolver == null ? null : ctx -> resolver);
    }

    @Nonnull
    public Builder setDomainResolverFactory(@Nullable DomainResolverFactory factory) {
      this.resolverFactory = factory;
      return this;
    }

    @Nonnull
    public Builder setDefine(@Nullable ModelFactory define) {
      // The supplier returns the same instance on every build; null leaves the factory without a
      // define.
      return setDefineFactory(define == null ? null : () -> define);
    }

    @Nonnull
    public Builder setDefineFactory(@Nullable Supplier<ModelFactory> factory) {
      this.defineFactory = factory;
      return this;
    }

    @Nonnull
    public Builder addStandard(@Nonnull ModelFactory standard) {
      Objects.requireNonNull(standard);
      // The supplier hands back the same instance each time, which is what lets build() key
      // context builders and mappers by that instance.
      return addStandardFactory(() -> standard);
    }

    @Nonnull
    public Builder addStandards(@Nonnull Collection<ModelFactory> standards) {
      for (ModelFactory standard : standards) {
        addStandard(standard);
      }
      return this;
    }

    @Nonnull
    public Builder addStandardFactory(@Nonnull Supplier<ModelFactory> factory) {
      Objects.requireNonNull(factory);
      this.standardFactories.add(factory);
      return this;
    }

    @Nonnull
    public Builder addStandardFactories(@Nonnull Collection<Supplier<ModelFactory>> factories) {
      for (Supplier<ModelFactory> factory : factories) {
        addStandardFactory(factory);
      }
      return this;
    }

    @Nonnull
    public Builder addTerminologyFactory(@Nonnull Supplier<ControlledTerminologyReader> factory) {
      Objects.requireNonNull(factory);
      this.terminologyFactories.add(factory);
      return this;
    }

    @Nonnull
    public Builder addTerminologyFactories(@Nonnull Collection<Supplier<ControlledTerminologyReader>> factories) {
      for (Supplier<ControlledTerminologyReader> factory : factories) {
        addTerminologyFactory(factory);
      }
      return this;
    }

    @Nonnull
    public Builder addNamedStandard(@Nonnull String name, @Nonnull ModelFactory standard) {
      Objects.requireNonNull(standard);
      return addNamedStandardFactory(name, () -> standard);
    }

    @Nonnull
    public Builder addNamedStandardFactory(@Nonnull String name, @Nonnull Supplier<ModelFactory> factory) {
      Objects.requireNonNull(name);
      Objects.requireNonNull(factory);
      // A repeated name replaces the earlier supplier.
      namedStandardFactoryLookup.put(name, factory);
      return this;
    }

    @Nonnull
    public Builder addNamedTerminologyFactory(
        @Nonnull String name,
        @Nonnull Supplier<ControlledTerminologyReader> factory) {
      Objects.requireNonNull(name);
      Objects.requireNonNull(factory);
      namedTerminologyFactoryLookup.put(name, factory);
      return this;
    }

    @Nonnull
    public Builder setDefineTerminologyFactory(@Nullable Supplier<ControlledTerminologyReader> factory) {
      this.defineTerminologyFactory = factory;
      return this;
    }

    @Nonnull
    public DefaultMapperFactory build() {
      // The resolver factory is checked before any supplier runs, so a missing one fails without
      // creating models.
      if (resolverFactory == null)
        throw new IllegalStateException("A default domain resolver must be provided.");
      ModelFactory define = defineFactory == null ? null : defineFactory.get();
      // Keyed by standard instance, so a standard added both as a default and under names gets one
      // context that is marked default and carries those names.
      Map<ModelFactory, DefaultStandardContext.Builder> contextBuilderLookup = new HashMap<>();
      List<ModelFactory> defaultStandards = getDefaultStandards(contextBuilderLookup);
      Map<String, ModelFactory> namedStandards = getNamedStandards(contextBuilderLookup);
      // Contexts are built only after both passes, because the named pass adds names to builders
      // created by the default pass.
      Map<ModelFactory, StandardContext> standardContextLookup = getStandardContextLookup(contextBuilderLookup);
      // Shared by both mapper passes; the default pass runs first, so a named standard that is
      // also a default reuses the default mapper with the shared default resolver and gets no
      // resolver of its own.
      Map<ModelFactory, StandardMapper> standardMapperCache = new HashMap<>();
      StandardMapper defaultStandardMapper = getDefaultStandardMapper(resolverFactory, define, defaultStandards, standardMapperCache, standardContextLookup);
      Map<String, StandardMapper> namedStandardMappers = getNamedStandardMappers(resolverFactory, define, namedStandards, standardMapperCache, standardContextLookup);
      // One cache serves default, named and define terminologies, so a reader instance supplied in
      // several roles gets one mapper.
      Map<ControlledTerminologyReader, TerminologyMapper> terminologyMapperCache = new HashMap<>();
      TerminologyMapper defaultTerminologyMapper = getDefaultTerminologyMapper(terminologyMapperCache);
      Map<String, TerminologyMapper> namedTerminologyMappers = getNamedTerminologyMappers(terminologyMapperCache);
      TerminologyMapper defineTerminologyMapper = getDefineTerminologyMapper(terminologyMapperCache);
      return new DefaultMapperFactory(
          define,
          defaultStandardMapper,
          namedStandardMappers,
          defaultTerminologyMapper,
          namedTerminologyMappers,
          defineTerminologyMapper);
    }

    @Nonnull
    private List<ModelFactory> getDefaultStandards(@Nonnull Map<ModelFactory, DefaultStandardContext.Builder> contextBuilderLookup) {
      // A null from any supplier aborts the build; each standard gets a default-marked context
      // holding its define metadata's primary standard.
      List<ModelFactory> standards = new ArrayList<>(standardFactories.size());
      for (Supplier<ModelFactory> standardFactory : standardFactories) {
        ModelFactory standard = standardFactory.get();
        if (standard == null)
          throw new IllegalStateException("A default standard factory returned null.");
        standards.add(standard);
        DefaultStandardContext.Builder contextBuilder = DefaultStandardContext.builder();
        contextBuilder.setDefault(true);
        contextBuilder.setFactory(standard);
        contextBuilder.setMetadata(standard.getDefineMetadata().getPrimaryStandard());
        contextBuilderLookup.put(standard, contextBuilder);
      }
      return standards;
    }

    @Nonnull
    private Map<String, ModelFactory> getNamedStandards(@Nonnull Map<ModelFactory, DefaultStandardContext.Builder> contextBuilderLookup) {
      Map<String, ModelFactory> lookup = new LinkedHashMap<>(namedStandardFactoryLookup.size());
      for (Map.Entry<String, Supplier<ModelFactory>> entry : namedStandardFactoryLookup.entrySet()) {
        String name = entry.getKey();
        Supplier<ModelFactory> factory = entry.getValue();
        ModelFactory standard = factory.get();
        if (standard == null)
          throw new IllegalStateException("A named standard factory returned null: " + name + ".");
        // Reuses the builder from the default pass when this standard is also a default, otherwise
        // starts one not marked default; the name is added either way, so a standard under two
        // names carries both.
        DefaultStandardContext.Builder contextBuilder = contextBuilderLookup.computeIfAbsent(
            standard,
            s -> DefaultStandardContext.builder()
                .setFactory(standard)
                .setMetadata(standard.getDefineMetadata().getPrimaryStandard()));
        contextBuilder.addName(name);
        lookup.put(name, standard);
      }
      return lookup;
    }

    @Nonnull
    private StandardMapper getDefaultStandardMapper(
        @Nonnull DomainResolverFactory resolverFactory,
        @Nullable ModelFactory define,
        @Nonnull List<ModelFactory> standards,
        @Nonnull Map<ModelFactory, StandardMapper> mapperCache,
        @Nonnull Map<ModelFactory, StandardContext> contextLookup) {
      Set<StandardMapper> defaultStandardMappers = new LinkedHashSet<>(standards.size());
      // One resolver serves all default standards, created from a context holding the define and
      // every default standard's context in order. Unlike a named resolver, a null here is an
      // error.
      DomainResolver resolver = resolverFactory.create(getDefaultDomainResolverContext(define, standards, contextLookup));
      if (resolver == null)
        throw new IllegalArgumentException("A domain resolver factory returned null.");
      for (ModelFactory standard : standards) {
        // The cache keeps one mapper per standard instance, so a duplicated default adds the same
        // mapper, which the set then drops.
        StandardMapper mapper = mapperCache.computeIfAbsent(standard, s -> DefaultStandardMapper.newInstance(s, resolver));
        defaultStandardMappers.add(mapper);
      }
      // The per-standard mappers are merged into one mapper that uses the same resolver.
      return CompoundStandardMapper.combine(resolver, defaultStandardMappers);
    }

    @Nonnull
    private static DefaultDomainResolverContext getDefaultDomainResolverContext(
        @Nullable ModelFactory define,
        @Nonnull List<ModelFactory> standards,
        @Nonnull Map<ModelFactory, StandardContext> contextLookup) {
      // Duplicate standards map to the same context and collapse in the set.
      Set<StandardContext> contexts = standards.stream()
          .map(contextLookup::get)
          .collect(Collectors.toCollection(LinkedHashSet::new));
      return DefaultDomainResolverContext.builder()
          .setDefineModelFactory(define)
          .addStandardContexts(contexts)
          .build();
    }

    @Nonnull
    private Map<String, StandardMapper> getNamedStandardMappers(
        @Nonnull DomainResolverFactory resolverFactory,
        @Nullable ModelFactory define,
        @Nonnull Map<String, ModelFactory> namedStandards,
        @Nonnull Map<ModelFactory, StandardMapper> mapperCache,
        @Nonnull Map<ModelFactory, StandardContext> contextLookup) {
      Map<String, StandardMapper> lookup = new LinkedHashMap<>(namedStandardFactoryLookup.size());
      for (Map.Entry<String, ModelFactory> entry : namedStandards.entrySet()) {
        String name = entry.getKey();
        ModelFactory standard = entry.getValue();
        // If the resolver factory returns null, the lambda yields null, computeIfAbsent stores
        // nothing, and the name maps to null. If the standard was cached under an earlier name,
        // that mapper and its resolver, built with the earlier name, are reused.
        StandardMapper mapper = mapperCache.computeIfAbsent(
            standard,
            s -> {
              DomainResolver resolver = getNamedDomainResolver(resolverFactory, define, s, name, contextLookup);
              return resolver == null ? null : DefaultStandardMapper.newInstance(s, resolver);
            });
        lookup.put(name, mapper);
      }
      return lookup;
    }

    @Nullable
    private DomainResolver getNamedDomainResolver(
        @Nonnull DomainResolverFactory resolverFactory,
        @Nullable ModelFactory define,
        @Nonnull ModelFactory standard,
        @Nonnull String name,
        @Nonnull Map<ModelFactory, StandardContext> contextLookup) {
      StandardContext standardContext = contextLookup.get(standard);
      // This context holds only this standard's context and name, unlike the default context,
      // which lists every default standard.
      DefaultDomainResolverContext resolverContext = DefaultDomainResolverContext.builder()
          .setDefineModelFactory(define)
          .setName(name)
          .addStandardContext(standardContext)
          .build();
      return resolverFactory.create(resolverContext);
    }

    @Nonnull
    private static Map<ModelFactory, StandardContext> getStandardContextLookup(
        @Nonnull Map<ModelFactory, DefaultStandardContext.Builder> contextBuilderLookup) {
      Map<ModelFactory, StandardContext> lookup = new HashMap<>(contextBuilderLookup.size());
      for (Map.Entry<ModelFactory, DefaultStandardContext.Builder> entry : contextBuilderLookup.entrySet()) {
        ModelFactory standard = entry.getKey();
        DefaultStandardContext.Builder contextBuilder = entry.getValue();
        // Each builder is built once, after all names have been added.
        DefaultStandardContext context = contextBuilder.build();
        lookup.put(standard, context);
      }
      return lookup;
    }

    @Nonnull
    private TerminologyMapper getDefaultTerminologyMapper(@Nonnull Map<ControlledTerminologyReader, TerminologyMapper> mapperCache) {
      Set<TerminologyMapper> mappers = new LinkedHashSet<>(terminologyFactories.size());
      for (Supplier<ControlledTerminologyReader> terminologyFactory : terminologyFactories) {
        ControlledTerminologyReader reader = terminologyFactory.get();
        if (reader == null)
          throw new IllegalStateException("A default terminology factory returned null.");
        // Readers are cached by instance, so one reader supplied twice yields one mapper in the
        // compound set.
        TerminologyMapper mapper = mapperCache.computeIfAbsent(reader, DefaultTerminologyMapper::newInstance);
        mappers.add(mapper);
      }
      return CompoundTerminologyMapper.combine(mappers);
    }

    @Nonnull
    private Map<String, TerminologyMapper> getNamedTerminologyMappers(@Nonnull Map<ControlledTerminologyReader, TerminologyMapper> mapperCache) {
      Map<String, TerminologyMapper> lookup = new LinkedHashMap<>(namedTerminologyFactoryLookup.size());
      for (Map.Entry<String, Supplier<ControlledTerminologyReader>> entry : namedTerminologyFactoryLookup.entrySet()) {
        String name = entry.getKey();
        Supplier<ControlledTerminologyReader> factory = entry.getValue();
        ControlledTerminologyReader reader = factory.get();
        if (reader == null)
          throw new IllegalStateException("A named terminology factory returned null: " + name + ".");
        // A reader that is also a default terminology reuses the default pass's mapper.
        TerminologyMapper mapper = mapperCache.computeIfAbsent(reader, DefaultTerminologyMapper::newInstance);
        lookup.put(name, mapper);
      }
      return lookup;
    }

    @Nonnull
    private TerminologyMapper getDefineTerminologyMapper(@Nonnull Map<ControlledTerminologyReader, TerminologyMapper> mapperCache) {
      // Without a define terminology supplier, an EmptyTerminologyMapper is returned rather than
      // null, so the getter can stay non-null.
      if (defineTerminologyFactory == null)
        return new EmptyTerminologyMapper();
      ControlledTerminologyReader reader = defineTerminologyFactory.get();
      if (reader == null)
        throw new IllegalStateException("The define terminology factory returned null.");
      return mapperCache.computeIfAbsent(
          reader,
          DefaultTerminologyMapper::newInstance);
    }
  }
}
