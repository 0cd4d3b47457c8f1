/*
 * Caches a subclass's code lists and the lookup indexes over them, computing each on first use.
 * The subclass supplies the raw collection through loadCodeLists, and codeLists wraps it
 * read-only. The OID, name and NCI-code indexes and the flat term list are each built from
 * codeLists, and the term index is built from terms in turn. Every lookup reads its index and
 * yields an empty list, never null, for an unknown key.
 */
package net.sollatro.drawsome.cdisc.mapping;

import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toList;
import static net.sollatro.drawsome.concurrent.Lazy.newInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.concurrent.Lazy;

public abstract class BaseTerminologyMapper implements TerminologyMapper {
    /**
     * Source for every other cache here, so loadCodeLists is reached only through this field.
     */
    @Nonnull
    private final Lazy<Collection<CodeListModel>> codeLists = newInstance(this::loadCodeListsAndWrap);
    /**
     * Built by CacheSupport.groupByKey, so code lists whose OID is null are absent from this
     * index, and code lists that share an OID appear together in load order.
     */
    @Nonnull
    private final Lazy<Map<String, List<CodeListModel>>> codeListsByOid = newInstance(codeLists, BaseTerminologyMapper::groupCodeListsByOid);
    @Nonnull
    private final Lazy<Map<String, List<CodeListModel>>> codeListsByName = newInstance(codeLists, BaseTerminologyMapper::groupCodeListsByName);
    @Nonnull
    private final Lazy<Map<String, List<CodeListModel>>> codeListsByNciCode = newInstance(codeLists, BaseTerminologyMapper::groupCodeListsByNciCode);
    @Nonnull
    private final Lazy<Collection<TermModel>> terms = newInstance(codeLists, BaseTerminologyMapper::extractTerms);
    @Nonnull
    private final Lazy<Map<String, List<TermModel>>> termsByNciCode = newInstance(terms, BaseTerminologyMapper::groupTermsByNciCode);

    protected BaseTerminologyMapper() {
    }

    @Nonnull
    private static Map<String, List<CodeListModel>> groupCodeListsByOid(@Nonnull Collection<CodeListModel> mappers) {
        return CacheSupport.groupByKey(mappers, CodeListModel::getOid);
    }

    @Nonnull
    private static Map<String, List<CodeListModel>> groupCodeListsByName(@Nonnull Collection<CodeListModel> mappers) {
        return CacheSupport.groupByKey(mappers, CodeListModel::getName);
    }

    @Nonnull
    private static Map<String, List<CodeListModel>> groupCodeListsByNciCode(@Nonnull Collection<CodeListModel> mappers) {
        return CacheSupport.groupByKey(mappers, CodeListModel::getNciCode);
    }

    /**
     * Keeps duplicates: a term present in two code lists appears twice, and termsByNciCode then
     * holds both under its NCI code.
     */
    @Nonnull
    private static Collection<TermModel> extractTerms(@Nonnull Collection<CodeListModel> mappers) {
        return mappers.stream().map(CodeListModel::getTerms).flatMap(Collection::stream).collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    private static Map<String, List<TermModel>> groupTermsByNciCode(@Nonnull Collection<TermModel> terms) {
        return CacheSupport.groupByKey(terms, TermModel::getNciCode);
    }

    /**
     * Wraps the loaded collection as a read-only view rather than a copy, so the wrapper only
     * blocks changes made through it.
     */
    @Nonnull
    private Collection<CodeListModel> loadCodeListsAndWrap() {
        return Collections.unmodifiableCollection(loadCodeLists());
    }

    @Nonnull
    protected abstract Collection<CodeListModel> loadCodeLists();

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeLists() {
        return codeLists.get();
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByOid(@Nonnull String oid) {
        // An unknown OID gets the shared empty list instead of null; the name, NCI-code and term
        // lookups below behave the same way.
        return codeListsByOid.get().getOrDefault(oid, Collections.emptyList());
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByName(@Nonnull String name) {
        return codeListsByName.get().getOrDefault(name, Collections.emptyList());
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByNciCode(@Nonnull String nciCode) {
        return codeListsByNciCode.get().getOrDefault(nciCode, Collections.emptyList());
    }

    @Override
    @Nonnull
    public Collection<TermModel> getTerms() {
        return terms.get();
    }

    @Override
    @Nonnull
    public Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode) {
        return termsByNciCode.get().getOrDefault(nciCode, Collections.emptyList());
    }
}
