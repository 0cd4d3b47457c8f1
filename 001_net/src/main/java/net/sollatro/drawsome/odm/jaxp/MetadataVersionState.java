/*
 * Routes each child element of a metadata version to a new parse state and a new model object tied
 * to the MetadataVersion it wraps. acceptChild switches on the qualified name exactly as written
 * in the source, prefix included. Children kept as a single value go through
 * ElementState.setChildElement, which gets the context, the version, a getter and a setter.
 * Repeatable children go through ElementState.addChildElement with only an adder method. Each
 * helper pairs a model constructor with the state that will parse that model's own children and
 * text.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AnalysisResultDisplays;
import net.sollatro.drawsome.odm.models.AnnotatedCrf;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.Comment;
import net.sollatro.drawsome.odm.models.ComputationMethod;
import net.sollatro.drawsome.odm.models.Condition;
import net.sollatro.drawsome.odm.models.DataSupplements;
import net.sollatro.drawsome.odm.models.Document;
import net.sollatro.drawsome.odm.models.Form;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.Method;
import net.sollatro.drawsome.odm.models.Properties;
import net.sollatro.drawsome.odm.models.Protocol;
import net.sollatro.drawsome.odm.models.Prototype;
import net.sollatro.drawsome.odm.models.Standards;
import net.sollatro.drawsome.odm.models.StudyEvent;
import net.sollatro.drawsome.odm.models.SupplementalDocuments;
import net.sollatro.drawsome.odm.models.TerminologyReference;
import net.sollatro.drawsome.odm.models.ValidationRules;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.drawsome.odm.models.WhereClause;

/**
 * OdmHandler pushes the state returned here, so that state, not this one, gets the child's nested
 * elements and content until the child ends.
 */
final class MetadataVersionState implements ElementState {
  /**
   * The parent that every model created by the helpers below is set on or added to. It stays the
   * same for this state's lifetime.
   */
  @Nonnull private final MetadataVersion version;

  MetadataVersionState(@Nonnull MetadataVersion version) {
    this.version = version;
  }

  @Override
  @Nonnull
  public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
    // Matching uses the literal qName, not the namespace URI. For example, an ItemDef written as
    // "odm:ItemDef" falls to the default branch, and so does "def:Standards" bound under another
    // prefix.
    switch (element.getQualifiedName()) {
      case "val:Properties":
        return newPropertiesState(context, element);

      case "def:Standards":
        return newStandardsState(context, element);

      case "def:AnnotatedCRF":
        return newAnnotatedCrfState(context, element);

      case "def:SupplementalDoc":
        return newSupplementalDocumentState(context, element);

      case "def:ValueListDef":
        return newValueListState(element);

      case "def:WhereClauseDef":
        return newWhereClauseState(element);

      case "ItemGroupDef":
        return newItemGroupState(element);

      case "ItemDef":
        return newItemState(element);

      case "CodeList":
        return newCodeListState(element);

      case "MethodDef":
        return newMethodState(element);

      case "def:ComputationMethod":
        return newComputationMethodState(element);

      case "def:CommentDef":
        return newCommentState(element);

      // A def:leaf element is stored through addDocument as a Document and is parsed by
      // DocumentState.
      case "def:leaf":
        return newDocumentState(element);

      case "val:Prototype":
        return newPrototypeState(context, element);

      case "val:DataSupplements":
        return newDataSupplementsState(context, element);

      case "val:ValidationRules":
        return newValidationRulesState(context, element);

      case "val:TerminologyRef":
        return newTerminologyReferenceState(context, element);

      case "arm:AnalysisResultDisplays":
        return newAnalysisResultDisplaysState(context, element);

      case "Protocol":
        return newProtocolState(context, element);

      case "StudyEventDef":
        return newStudyEventState(element);

      case "FormDef":
        return newFormState(element);

      case "ConditionDef":
        return newConditionState(element);

      // Any other name becomes an UnrecognizedElement. Because version is non-null, the context's
      // default overload attaches it through addUnrecognizedElement and notifies the
      // unexpected-element listeners. It then returns an UnrecognizedState for the element.
      default:
        return context.newUnexpectedState(version, element);
    }
  }

  /**
   * This is a single-valued child. The set helpers also receive the context and the parent, and
   * they take a getter and setter pair rather than an adder.
   */
  @Nonnull
  private ElementState newPropertiesState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version, version::getProperties, version::setProperties,
        Properties::new, PropertiesState::new);
  }

  /**
   * Same set pattern as Properties, over getStandards and setStandards, with StandardsState
   * parsing the contents.
   */
  @Nonnull
  private ElementState newStandardsState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version, version::getStandards, version::setStandards,
        Standards::new, StandardsState::new);
  }

  /**
   * The annotated CRF is single-valued on the version, so it uses the set helper.
   */
  @Nonnull
  private ElementState newAnnotatedCrfState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version, version::getAnnotatedCrf, version::setAnnotatedCrf,
        AnnotatedCrf::new, AnnotatedCrfState::new);
  }

  /**
   * A def:SupplementalDoc element maps to the single SupplementalDocuments slot, whose contents
   * SupplementalDocumentState parses.
   */
  @Nonnull
  private ElementState newSupplementalDocumentState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version, version::getSupplementalDocuments, version::setSupplementalDocuments,
        SupplementalDocuments::new, SupplementalDocumentState::new);
  }

  /**
   * This is a repeatable child. addChildElement gets the element, the version's adder, the model
   * constructor and the state constructor, but no context.
   */
  @Nonnull
  private ElementState newValueListState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addValueList,
        ValueList::new, ValueListState::new);
  }

  /**
   * WhereClauseDef uses the same add pattern as ValueListDef, with addWhereClause as the adder.
   */
  @Nonnull
  private ElementState newWhereClauseState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addWhereClause,
        WhereClause::new, WhereClauseState::new);
  }

  @Nonnull
  private ElementState newItemGroupState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addItemGroup,
        ItemGroup::new, ItemGroupState::new);
  }

  @Nonnull
  private ElementState newItemState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addItem,
        Item::new, ItemState::new);
  }

  @Nonnull
  private ElementState newCodeListState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addCodeList,
        CodeList::new, CodeListState::new);
  }

  @Nonnull
  private ElementState newMethodState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addMethod,
        Method::new, MethodState::new);
  }

  /**
   * No dedicated state class is used here. The lambda wraps the new ComputationMethod in a
   * ContentElementState and gives it setExpression as the target for the element's content.
   */
  @Nonnull
  private ElementState newComputationMethodState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addComputationMethod,
        ComputationMethod::new, method -> new ContentElementState(method, method::setExpression));
  }

  @Nonnull
  private ElementState newCommentState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addComment,
        Comment::new, CommentState::new);
  }

  @Nonnull
  private ElementState newDocumentState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addDocument,
        Document::new, DocumentState::new);
  }

  /**
   * The context is needed here only for newLeafState. In OdmHandler that builds a LeafState over
   * the new Prototype instead of a class-specific state.
   */
  @Nonnull
  private ElementState newPrototypeState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addPrototype,
        Prototype::new, context::newLeafState);
  }

  /**
   * DataSupplements, ValidationRules, AnalysisResultDisplays and Protocol are single-valued and
   * use the set helper. The other helpers below use the add helper.
   */
  @Nonnull
  private ElementState newDataSupplementsState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version,
        version::getDataSupplements, version::setDataSupplements,
        DataSupplements::new, DataSupplementsState::new);
  }

  @Nonnull
  private ElementState newValidationRulesState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version,
        version::getValidationRules, version::setValidationRules,
        ValidationRules::new, ValidationRulesState::new);
  }

  /**
   * Terminology references are repeatable and, like prototypes, are parsed by the context's
   * LeafState.
   */
  @Nonnull
  private ElementState newTerminologyReferenceState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addTerminologyReference,
        TerminologyReference::new, context::newLeafState);
  }

  @Nonnull
  private ElementState newAnalysisResultDisplaysState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version,
        version::getAnalysisResultDisplays, version::setAnalysisResultDisplays,
        AnalysisResultDisplays::new, AnalysisResultDisplaysState::new);
  }

  @Nonnull
  private ElementState newProtocolState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        version,
        version::getProtocol, version::setProtocol,
        Protocol::new, ProtocolState::new);
  }

  /**
   * StudyEventDef, FormDef and ConditionDef each add a new model per element through the version's
   * adder.
   */
  @Nonnull
  private ElementState newStudyEventState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addStudyEvent,
        StudyEvent::new, StudyEventState::new);
  }

  @Nonnull
  private ElementState newFormState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addForm,
        Form::new, FormState::new);
  }

  @Nonnull
  private ElementState newConditionState(@Nonnull ElementData element) {
    return ElementState.addChildElement(element,
        version::addCondition,
        Condition::new, ConditionState::new);
  }
}
