/*
 * Gives read access to every model object of one define. This includes standards, code lists,
 * dictionaries, terms, datasets, variables, value-level items, comments, documents, methods, arm
 * displays and results, protocol, study events, forms, sections, questions, measurement units and
 * conditions. Lookups mostly come in pairs: an abstract plural method returns all matches,
 * possibly empty, and a default singular method takes that collection's first element or null. The
 * define metadata also supplies the purpose that sets dataset submission order.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.models.enums.Purpose;

/**
 * Provides access to the {@code *Model} instances of a define.
 */
public interface ModelFactory {
  /**
   * Must not return null: getSubmissionComparatorForDatasets wraps it with Optional.of, which
   * throws on null.
   */
  @Nonnull DefineMetadata getDefineMetadata();

  /**
   * Returns the first element of getStandardReferencesByOid, or null when it is empty. Every
   * default single-result lookup below follows this same pattern, so with duplicate keys the
   * implementation's collection order decides which element is returned.
   */
  @Nullable
  default StandardReferenceModel getStandardReferenceByOid(@Nonnull String oid) {
    return getStandardReferencesByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<StandardReferenceModel> getStandardReferencesByOid(@Nonnull String oid);

  @Nonnull Collection<StandardReferenceModel> getStandardReferences();

  @Nonnull Collection<CodeListModel> getCodeLists();

  @Nullable
  default CodeListModel getCodeListByOid(@Nonnull String oid) {
    return getCodeListsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<CodeListModel> getCodeListsByOid(@Nonnull String oid);

  /**
   * If several code lists share an NCI code, only the first one from getCodeListsByNciCode is
   * visible here. Use the plural method to see all of them.
   */
  @Nullable
  default CodeListModel getCodeListByNciCode(@Nonnull String nciCode) {
    return getCodeListsByNciCode(nciCode).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<CodeListModel> getCodeListsByNciCode(@Nonnull String nciCode);

  /**
   * Matches on name, not OID, so the same first-or-null caution applies when names repeat.
   */
  @Nullable
  default CodeListModel getCodeListByName(@Nonnull String name) {
    return getCodeListsByName(name).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<CodeListModel> getCodeListsByName(@Nonnull String name);

  @Nonnull Collection<DictionaryModel> getDictionaries();

  @Nullable
  default DictionaryModel getDictionaryByOid(@Nonnull String oid) {
    return getDictionariesByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<DictionaryModel> getDictionariesByOid(@Nonnull String oid);

  @Nullable
  default DictionaryModel getDictionaryByName(@Nonnull String name) {
    Collection<DictionaryModel> results = getDictionariesByName(name);
    return results.stream().findFirst().orElse(null);
  }

  @Nonnull Collection<DictionaryModel> getDictionariesByName(@Nonnull String name);

  @Nonnull Collection<TermModel> getTerms();

  /**
   * Because NCI codes may repeat across terms, this returns only the first match.
   */
  @Nullable
  default TermModel getTermByNciCode(@Nonnull String nciCode) {
    Collection<TermModel> found = getTermsByNciCode(nciCode);
    return found.stream().findFirst().orElse(null);
  }

  /**
   * There is no guarantee that an NCI code is unique.
   */
  @Nonnull Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode);

  @Nonnull Collection<DatasetModel> getDatasets();

  /**
   * Datasets are looked up by name only. There is no OID-based lookup for them in this interface.
   */
  @Nullable
  default DatasetModel getDatasetByName(@Nonnull String name) {
    Collection<DatasetModel> results = getDatasetsByName(name);
    return results.stream().findFirst().orElse(null);
  }

  @Nonnull Collection<DatasetModel> getDatasetsByName(@Nonnull String name);

  @Nonnull Collection<VariableModel> getVariables();

  /**
   * Delegates with includeAll set to true. The effect of that flag is decided by the
   * implementation of the boolean overload.
   */
  default @Nonnull Collection<ValueLevelModel> getValueLevel() {
    return getValueLevel(true);
  }

  @Nonnull Collection<ValueLevelModel> getValueLevel(boolean includeAll);

  /**
   * Selects by code list OID, not by name or NCI code.
   */
  @Nonnull Collection<VariableModel> getVariablesReferencingCodeList(@Nonnull String codeListOid);

  /**
   * Same selection as for variables, but over value-level items, with includeAll passed through as
   * in getValueLevel.
   */
  @Nonnull Collection<ValueLevelModel> getValueLevelReferencingCodeList(@Nonnull String codeListOid, boolean includeAll);

  @Nonnull Collection<CommentModel> getComments();

  @Nullable
  default CommentModel getCommentByOid(@Nonnull String oid) {
    return getCommentsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<CommentModel> getCommentsByOid(@Nonnull String oid);

  @Nullable DocumentModel getAnnotatedCrf();

  @Nonnull Collection<DocumentModel> getDocuments();

  /**
   * Copies the varargs into a HashSet before calling the Set overload. Repeated types collapse and
   * argument order is lost. Calling with no arguments passes an empty set, and a null array makes
   * Arrays.asList throw.
   */
  default @Nonnull Collection<DocumentModel> getDocuments(@Nonnull DocumentType... types) {
    return getDocuments(new HashSet<>(Arrays.asList(types)));
  }

  @Nonnull Collection<DocumentModel> getDocuments(Set<DocumentType> types);

  @Nullable
  default DocumentModel getDocumentByOid(@Nonnull String oid) {
    return getDocumentsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid);

  @Nonnull Collection<MethodModel> getMethods();

  @Nullable
  default MethodModel getMethodByOid(@Nonnull String oid) {
    return getMethodsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<MethodModel> getMethodsByOid(@Nonnull String oid);

  /**
   * Arm displays are found by name, not OID, using the same first-or-null rule.
   */
  @Nullable
  default ArmDisplayModel getArmDisplayByName(@Nonnull String name) {
    return getArmDisplaysByName(name).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<ArmDisplayModel> getArmDisplays();

  @Nonnull Collection<ArmDisplayModel> getArmDisplaysByName(@Nonnull String name);

  @Nonnull Collection<ArmResultModel> getArmResults();

  /**
   * Follows define metadata to the primary standard, then to its type, then to its purpose.
   * Optional.map turns any null link into an empty result, so a missing standard, type or purpose
   * reaches DatasetModel.getSubmissionComparator as a null purpose.
   */
  default @Nonnull Comparator<DatasetModel> getSubmissionComparatorForDatasets() {
    Purpose purpose = Optional.of(getDefineMetadata())
      .map(DefineMetadata::getPrimaryStandard)
      .map(StandardMetadata::getType)
      .map(StandardType::getPurpose)
      .orElse(null)
    ;
    return DatasetModel.getSubmissionComparator(purpose);
  }

  @Nullable ProtocolModel getProtocol();

  @Nonnull Collection<StudyEventModel> getStudyEvents();

  @Nonnull Collection<StudyEventModel> getStudyEventsByOid(@Nonnull String oid);

  @Nullable
  default StudyEventModel getStudyEventByOid(@Nonnull String oid) {
    return getStudyEventsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<FormModel> getForms();

  @Nonnull Collection<FormModel> getFormsByOid(@Nonnull String oid);

  @Nullable
  default FormModel getFormByOid(@Nonnull String oid) {
    return getFormsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<FormSectionModel> getFormSections();

  @Nonnull Collection<FormSectionModel> getFormSectionsByOid(@Nonnull String oid);

  @Nullable
  default FormSectionModel getFormSectionByOid(@Nonnull String oid) {
    return getFormSectionsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<QuestionModel> getQuestions();

  @Nonnull Collection<QuestionModel> getQuestionsByOid(@Nonnull String oid);

  @Nullable
  default QuestionModel getQuestionByOid(@Nonnull String oid) {
    return getQuestionsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<MeasurementUnitModel> getMeasurementUnits();

  @Nonnull Collection<MeasurementUnitModel> getMeasurementUnitsByOid(@Nonnull String oid);

  @Nullable
  default MeasurementUnitModel getMeasurementUnitByOid(@Nonnull String oid) {
    return getMeasurementUnitsByOid(oid).stream().findFirst().orElse(null);
  }

  @Nonnull Collection<ConditionModel> getConditions();

  @Nonnull Collection<ConditionModel> getConditionsByOid(@Nonnull String oid);

  @Nullable
  default ConditionModel getConditionByOid(@Nonnull String oid) {
    return getConditionsByOid(oid).stream().findFirst().orElse(null);
  }
}
