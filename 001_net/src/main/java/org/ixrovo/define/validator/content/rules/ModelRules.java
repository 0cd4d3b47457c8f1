/*
 * Runs content checks of a define.xml, one public method per @ValidationRule id. The checks work
 * against the study model from getDefineStudy, the raw define document, the standard and the
 * terminology. Each method reads these from the contentValidator given to the superclass and
 * reports every finding through transformer.map, passing the rule id, the message arguments and an
 * ordered map of named values. allItems gathers the variables of datasets and value lists so that
 * item rules see both. Rules that need a standard or terminology return silently when none was
 * given.
 */
package org.ixrovo.define.validator.content.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Comment;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Method;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.drawsome.cdisc.models.enums.DataType;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.ixrovo.define.models.validator.Standard;
import org.ixrovo.define.validator.content.ContentValidator;
import org.ixrovo.define.validator.content.ValidationRule;

/**
 * Rules that run on the study read from the define.xml (see {@link ContentValidator#getDefineStudy()}),
 * and on the standard and terminology the define validator was given.
 */
public class ModelRules extends AbstractRules {

    /**
     * Membership is an exact, case-sensitive match, so yes, YES and null all fail to count as Yes
     * or No.
     */
    private static final List<String> YES_OR_NO = Arrays.asList("Yes", "No");

    public ModelRules(ContentValidator contentValidator) {
        super(contentValidator);
    }

    /**
     * Each CodeListRef must point to a defined CodeList.
     */
    @ValidationRule(id = "DD0016")
    public void undefinedCodeList() {
        final Study study = contentValidator.getDefineStudy();
        for (final Item item : allItems(study)) {
            // Blank references are skipped, and every item naming a missing codelist is reported
            // on its own, so one bad OID used by three items gives three issues.
            if (StringUtils.isNotBlank(item.getCodeListOid()) && study.getCodeList(item.getCodeListOid()) == null) {
                transformer.map("DD0016", Collections.emptyList(), values("ItemDef", item.getOID(), "CodeListOID", item.getCodeListOid()));
            }
        }
    }

    /**
     * A codelist's data type must match that of the variables using it: integer and float codelists
     * only serve variables of the same type, text codelists any variable that is not a number.
     */
    @ValidationRule(id = "DD0024")
    public void codeListDataType() {
        final Study study = contentValidator.getDefineStudy();
        for (final Item item : allItems(study)) {
            // defaultString turns a missing reference into an empty OID, so the lookup is never
            // passed null.
            final CodeList codeList = study.getCodeList(StringUtils.defaultString(item.getCodeListOid()));
            // There is no check without a codelist, or when either data type is blank.
            if (codeList == null || StringUtils.isAnyBlank(codeList.getDataType(), item.getDataType())) continue;
            final boolean numeric = Arrays.asList("integer", "float").contains(item.getDataType());
            // A text codelist with an integer item is reported, because the types differ and the
            // item is numeric. A text codelist with a date item passes. An integer codelist with a
            // float item is reported, since differing types only pass through a text codelist.
            if (!codeList.getDataType().equals(item.getDataType()) && !("text".equals(codeList.getDataType()) && !numeric)) {
                transformer.map("DD0024", Arrays.asList(codeList.getOid(), item.getName()),
                        values("CodeList DataType", codeList.getDataType(), "ItemDef DataType", item.getDataType()));
            }
        }
    }

    /**
     * Each codelist must be used by a variable.
     */
    @ValidationRule(id = "DD0028")
    public void unusedCodeList() {
        final Study study = contentValidator.getDefineStudy();
        // Holds the codelist OIDs referenced by dataset variables and value-list items alike,
        // built once so that each codelist costs one lookup.
        final Set<String> used = allItems(study).stream().map(Item::getCodeListOid).collect(Collectors.toSet());
        for (final CodeList codeList : study.getCodeLists()) {
            if (!used.contains(codeList.getOid())) {
                transformer.map("DD0028", Collections.singletonList(codeList.getOid()), values("CodeList", codeList.getName()));
            }
        }
    }

    /**
     * Each dataset should name its key variables (ItemRef KeySequence).
     */
    @ValidationRule(id = "DD0038")
    public void missingKeys() {
        for (final ItemGroup itemGroup : contentValidator.getDefineStudy().getItemGroups()) {
            // allMatch is true for an empty list, so a dataset without variables is reported too.
            if (itemGroup.getItems().stream().allMatch(item -> item.getKeySequence() == null)) {
                transformer.map("DD0038", Collections.singletonList(itemGroup.getName()), values("ItemGroupDef", itemGroup.getOID()));
            }
        }
    }

    /**
     * Each document (a def:leaf of the MetaDataVersion, not a dataset's file) must be referenced by a
     * def:DocumentRef. The study model does not keep all references, so they are read from the define.xml.
     */
    @ValidationRule(id = "DD0078")
    @SuppressWarnings("unchecked")
    public void unusedDocument() {
        final Set<String> used = new HashSet<>();
        // The descendant axis counts references anywhere under MetaDataVersion, whatever element
        // holds them.
        for (final Element documentRef : (List<Element>) contentValidator.getDefineDocument()
                .selectNodes("/ODM/odm:Study/odm:MetaDataVersion//def:DocumentRef")) {
            used.add(documentRef.attributeValue("leafID"));
        }
        // Only leaves directly under MetaDataVersion are checked, so dataset file leaves never
        // raise this issue.
        for (final Element leaf : (List<Element>) contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/def:leaf")) {
            if (!used.contains(leaf.attributeValue("ID"))) {
                transformer.map("DD0078", Collections.singletonList(leaf.attributeValue("ID")), values("Document", leaf.attributeValue("ID")));
            }
        }
    }

    /**
     * Each def:CommentDef must be referenced by a dataset, variable, codelist or where clause.
     */
    @ValidationRule(id = "DD0079")
    public void unusedComment() {
        final Study study = contentValidator.getDefineStudy();
        final Set<String> used = new HashSet<>();
        // Only references from these four owners count, so a CommentDef referenced from anywhere
        // else is reported as unused.
        study.getItemGroups().forEach(itemGroup -> used.add(itemGroup.getCommentOid()));
        allItems(study).forEach(item -> used.add(item.getCommentOid()));
        study.getCodeLists().forEach(codeList -> used.add(codeList.getCommentOid()));
        study.getWhereClauses().forEach(whereClause -> used.add(whereClause.getCommentOid()));
        for (final Comment comment : study.getComments()) {
            if (!used.contains(comment.getOid())) {
                transformer.map("DD0079", Collections.singletonList(comment.getOid()), values("CommentOID", comment.getOid()));
            }
        }
    }

    /**
     * Each MethodDef must be referenced by a variable or value level item (ItemRef MethodOID).
     */
    @ValidationRule(id = "DD0080")
    public void unusedMethod() {
        final Study study = contentValidator.getDefineStudy();
        // Value-list items count as users too, so a method used only at value level is not
        // reported.
        final Set<String> used = allItems(study).stream().map(Item::getMethodOid).collect(Collectors.toSet());
        for (final Method method : study.getMethods()) {
            if (!used.contains(method.getOid())) {
                transformer.map("DD0080", Collections.singletonList(method.getOid()), values("MethodOID", method.getOid()));
            }
        }
    }

    /**
     * Each dataset's Repeating must be Yes or No (OD0072), and its IsReferenceData, where given, too
     * (OD0073). The schema check leaves these values to this rule.
     */
    @ValidationRule(id = "OD0072, OD0073")
    public void repeatingOrReferenceDataNotYesOrNo() {
        for (final ItemGroup itemGroup : contentValidator.getDefineStudy().getItemGroups()) {
            // A missing Repeating is null and is therefore reported; values records it as an empty
            // string.
            if (!YES_OR_NO.contains(itemGroup.getIsRepeating())) {
                transformer.map("OD0072", Collections.emptyList(), values("ItemGroupDef", itemGroup.getOID(), "Repeating", itemGroup.getIsRepeating()));
            }
            if (itemGroup.getIsReferenceData() != null && !YES_OR_NO.contains(itemGroup.getIsReferenceData())) {
                transformer.map("OD0073", Collections.emptyList(), values("ItemGroupDef", itemGroup.getOID(), "IsReferenceData", itemGroup.getIsReferenceData()));
            }
        }
    }

    /**
     * A given ItemRef Mandatory must be Yes or No; a missing one is a schema error.
     */
    @ValidationRule(id = "OD0074")
    public void mandatoryNotYesOrNo() {
        for (final Item item : allItems(contentValidator.getDefineStudy())) {
            // A missing Mandatory is left alone here, unlike a missing Repeating above.
            if (item.getMandatory() != null && !YES_OR_NO.contains(item.getMandatory())) {
                transformer.map("OD0074", Collections.emptyList(), values("ItemDef", item.getOID(), "Mandatory", item.getMandatory()));
            }
        }
    }

    /**
     * Each variable's DataType must be one of the Define-XML data types (OD0075), and each codelist's
     * one of the codelist data types integer, float and text (OD0076).
     */
    @ValidationRule(id = "OD0075, OD0076")
    public void dataTypeNotAllowed() {
        final Study study = contentValidator.getDefineStudy();
        final Map<String, String> itemDataTypes = new LinkedHashMap<>();
        // Keyed by OID, so an ItemDef reached from several datasets or value lists is reported
        // once, with the data type of its last occurrence.
        allItems(study).forEach(item -> itemDataTypes.put(item.getOID(), item.getDataType()));
        itemDataTypes.forEach((oid, dataType) -> {
            if (DataType.parse(dataType) == null) {
                transformer.map("OD0075", Collections.emptyList(), values("ItemDef", oid, "DataType", dataType));
            }
        });
        final Map<String, String> codeListDataTypes = new LinkedHashMap<>();
        study.getCodeLists().forEach(codeList -> codeListDataTypes.put(codeList.getOid(), codeList.getDataType()));
        // Dictionaries share the map with codelists; where an OID is in both, the dictionary's
        // data type is the one checked.
        study.getDictionaries().forEach(dictionary -> codeListDataTypes.put(dictionary.getOid(), dictionary.getDataType()));
        codeListDataTypes.forEach((oid, dataType) -> {
            final DataType type = DataType.parse(dataType);
            // A type that is unknown and one that is known but not allowed for codelists raise the
            // same issue.
            if (type == null || !type.isCodeListDataType()) {
                transformer.map("OD0076", Collections.emptyList(), values("CodeList", oid, "DataType", dataType));
            }
        });
    }

    /**
     * A variable of a dataset the standard defines should be one of the standard's variables of that
     * dataset.
     */
    @ValidationRule(id = "DD0105")
    public void variableNotInStandard() {
        final Study standard = standardStudy();
        if (standard == null) return;
        for (final ItemGroup itemGroup : contentValidator.getDefineStudy().getItemGroups()) {
            // Datasets are matched to the standard by name; a dataset the standard lacks is
            // skipped, not reported.
            final ItemGroup standardGroup = standard.getItemGroup(itemGroup.getName());
            if (standardGroup == null) continue;
            for (final Item item : itemGroup.getItems()) {
                // Each variable missing from the standard dataset is reported with
                // Dataset.Variable as its argument, for example AE.AENEW.
                if (standardGroup.getItem(item.getName()) == null) {
                    transformer.map("DD0105", Collections.singletonList(itemGroup.getName() + "." + item.getName()),
                            values("Dataset", itemGroup.getName(), "Variable", item.getName()));
                }
            }
        }
    }

    /**
     * A codelist with the NCI code of a non-extensible codelist of the terminology must hold only
     * terms of that codelist.
     */
    @ValidationRule(id = "DD0116")
    public void termsNotInTerminology() {
        if (contentValidator.getTerminology() == null) return;
        for (final CodeList codeList : contentValidator.getDefineStudy().getCodeLists()) {
            // Codelists without an NCI code cannot be matched to the terminology and are skipped.
            if (StringUtils.isBlank(codeList.getCode())) continue;
            for (final CodeList terminology : contentValidator.getTerminology().getCodeLists()) {
                // Every matching non-extensible terminology codelist is checked, so a code found
                // in two terminology files can give two issues for one codelist.
                if (!codeList.getCode().equals(terminology.getCode()) || terminology.isExtensible()) continue;
                final List<String> missing = new ArrayList<>();
                for (final CodeListItem term : codeList.getCodelistItems()) {
                    // For example, terms A, B and C checked against a terminology codelist holding
                    // only A give Terms "B, C".
                    if (terminology.getItem(term.getCodedValue()) == null) missing.add(term.getCodedValue());
                }
                if (!missing.isEmpty()) {
                    transformer.map("DD0116", Collections.singletonList(codeList.getOid()),
                            values("Code", codeList.getCode(), "Terms", String.join(", ", missing)));
                }
            }
        }
    }

    /**
     * A variable the standard gives a codelist must use a codelist of the same NCI code.
     */
    @ValidationRule(id = "DD0118")
    public void codeListNotAsInStandard() {
        final Study standard = standardStudy();
        if (standard == null) return;
        final Study study = contentValidator.getDefineStudy();
        for (final ItemGroup itemGroup : study.getItemGroups()) {
            for (final Item item : itemGroup.getItems()) {
                // The standard's variable is found by dataset and variable name; without one, or
                // without codelists on either side, there is nothing to compare.
                final Item standardItem = standard.getItem(itemGroup.getName(), item.getName());
                final CodeList codeList = study.getCodeList(StringUtils.defaultString(item.getCodeListOid()));
                final CodeList standardCodeList = standardItem == null ? null
                        : standard.getCodeList(StringUtils.defaultString(standardItem.getCodeListOid()));
                // Only two present, non-blank and different NCI codes are reported.
                if (codeList == null || standardCodeList == null || StringUtils.isAnyBlank(codeList.getCode(), standardCodeList.getCode())
                        || codeList.getCode().equals(standardCodeList.getCode())) continue;
                // The arguments give each side's code, name and Dataset.Variable; both locations
                // use the define's dataset name.
                transformer.map("DD0118", Arrays.asList(codeList.getCode(), codeList.getName(), itemGroup.getName() + "." + item.getName(),
                        standardCodeList.getCode(), standardCodeList.getName(), itemGroup.getName() + "." + standardItem.getName()),
                        values("ItemDef", item.getOID(), "CodeListOID", codeList.getOid()));
            }
        }
    }

    /**
     * The variables of all datasets and the items of all value lists.
     */
    private static List<Item> allItems(Study study) {
        // Dataset variables come first, then value-list items, each in the order the study returns
        // them.
        final List<Item> items = new ArrayList<>();
        study.getItemGroups().forEach(itemGroup -> items.addAll(itemGroup.getItems()));
        for (final ValueList valueList : study.getValueLists()) {
            items.addAll(valueList.getItems());
        }
        return items;
    }

    private Study standardStudy() {
        final Standard standard = contentValidator.getDefineValidator().getStandard();
        // Null when the define validator has no standard, or when the standard has no study.
        return standard == null ? null : standard.getStudy();
    }

    private static Map<String, String> values(String... namesAndValues) {
        final Map<String, String> values = new LinkedHashMap<>();
        // Reads name, value pairs: values("a", "1", "b") gives {a=1}, since a trailing name
        // without a value is dropped. A null value is stored as an empty string.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], StringUtils.defaultString(namesAndValues[i + 1]));
        }
        return values;
    }
}
