/*
 * Converts the rows of a spreadsheet-parsed study into the linked Study model. Each object is
 * registered in the Study under its OID so that later steps can look it up. map runs fixed phases
 * in an order that matters: code lists, comments, dictionaries, documents and methods come first.
 * Datasets and their variables follow, then where clauses and value-level items that point at
 * those variables, then key sequences and analysis displays that point at all of these.
 * Where-clause text is parsed with WhereClauseEvaluator and selection criteria with
 * SelectionCriteriaEvaluator, and each resulting check is resolved against items already in the
 * Study, which is the only state the static helpers share.
 */
package net.sollatro.define.parsers.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sollatro.define.evaluator.WhereClauseEvaluator;
import net.sollatro.define.evaluator.WhereClauseEvaluatorOptions;
import net.sollatro.define.evaluator.arm.SelectionCriteriaEvaluator;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Comment;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Description;
import net.sollatro.define.models.Dictionary;
import net.sollatro.define.models.Document;
import net.sollatro.define.models.DocumentReference;
import net.sollatro.define.models.EvaluatedRangeCheck;
import net.sollatro.define.models.EvaluatedWhereClause;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Method;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Standard;
import net.sollatro.define.models.StandardType;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;
import net.sollatro.define.models.arm.AnalysisDataset;
import net.sollatro.define.models.arm.AnalysisDatasets;
import net.sollatro.define.models.arm.AnalysisResult;
import net.sollatro.define.models.arm.AnalysisVariable;
import net.sollatro.define.models.arm.Documentation;
import net.sollatro.define.models.arm.EvaluatedSelectionCriteria;
import net.sollatro.define.models.arm.EvaluatedSelectionCriterion;
import net.sollatro.define.models.arm.ProgrammingCode;
import net.sollatro.define.models.arm.ResultDisplay;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisCriteria;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisDisplay;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisResult;
import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedComment;
import net.sollatro.define.parsers.excel.models.ParsedDataset;
import net.sollatro.define.parsers.excel.models.ParsedDictionary;
import net.sollatro.define.parsers.excel.models.ParsedDocument;
import net.sollatro.define.parsers.excel.models.ParsedMethod;
import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.define.parsers.excel.models.ParsedValueLevel;
import net.sollatro.define.parsers.excel.models.ParsedVariable;
import net.sollatro.define.parsers.excel.models.ParsedWhereClause;
import net.sollatro.define.util.Arm;
import net.sollatro.define.util.Define21StandardHelper;
import net.sollatro.define.util.KeyVariableUtils;
import net.sollatro.define.util.StandardNameVersion;
import net.sollatro.define.util.Templates;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds no instance state; all work happens on the Study created during each map call.
 */
public class ParsedStudyToStudyMapper {
    /**
     * Status given to every Standard entry this mapper registers, both the terminology entries and
     * the implementation-guide entries.
     */
    private static final String FINAL_STANDARD_STATUS = "FINAL";
    /**
     * Purpose chosen by getPurpose when a standard name starts with SDTM or SEND, e.g. a dataset
     * under SDTMIG gets Tabulation.
     */
    private static final String TABULATION_PURPOSE = "Tabulation";
    private static final String ANALYSIS_PURPOSE = "Analysis";

    /**
     * Builds the Study in dependency order; moving a phase earlier than the data it looks up makes
     * those lookups return null, so links are silently dropped.
     */
    public Study map(ParsedStudy parsedStudy, DefineMetadata defineMetadata) {
        // mapStudy sets the study standard name and version, which mapDataset reads when multiple
        // standards are not supported, so it must run before mapDatasets.
        Study study = mapStudy(parsedStudy, defineMetadata);
        // Code lists and dictionaries must exist before mapVariables, which links a variable only
        // to a code list or dictionary that is already registered.
        mapCodeListsAndItems(parsedStudy, study);
        mapComments(parsedStudy, study);
        mapDictionaries(parsedStudy, study);
        mapDocuments(parsedStudy, study);
        mapMethods(parsedStudy, study);
        // Datasets must be registered before variables, because mapVariables discards any variable
        // whose dataset has no ItemGroup.
        mapDatasets(parsedStudy, study);
        mapVariables(parsedStudy, study);
        // Sheet-defined where clauses are registered before value levels so that value-level rows
        // can refer to them by OID.
        if (parsedStudy.containsSeparateWhereClauses()) {
            mapWhereClausesSheet(parsedStudy, study);
        }

        // Value levels find their source variable through study.getItem, so they only work after
        // mapVariables; addValueListToVariables then copies each value list's OID onto its
        // variable.
        mapValueLevels(parsedStudy, study);
        addValueListToVariables(study);
        // Key sequences run after all variables exist, since the keys are resolved to items of
        // each dataset.
        mapKeySequences(parsedStudy, study);
        // Analysis displays look up the documents and comments mapped above; the separate criteria
        // sheet runs afterwards because it attaches datasets to analysis results that exist only
        // once displays are mapped.
        mapAnalysisDisplays(parsedStudy, study);
        if (parsedStudy.containsSeparateAnalysisCriteria()) {
            mapAnalysisCriteriaAndDataset(study, parsedStudy.getAnalysisCriteria());
        }
        return study;
    }

    /**
     * Creates the Study with its parsed name, description and protocol, fixed defaults for the
     * other header fields and the define metadata attached; the standard name is resolved last
     * because it needs that metadata.
     */
    public Study mapStudy(ParsedStudy parsedStudy, DefineMetadata defineMetadata) {
        Study study = new Study();
        study.setName(parsedStudy.getName());
        study.setDescription(parsedStudy.getDescription());
        study.setProtocol(parsedStudy.getProtocol());

        study.setPublisher("");
        study.setLanguage("en");
        study.setCommentOid("");

        study.setSdtmCtVersion("");
        study.setAdamCtVersion("");
        study.setSendCtVersion("");
        study.setTerminologyFile(false);
        study.setMetadata(defineMetadata);

        mapStandardNameAndVersion(parsedStudy, study, defineMetadata);

        return study;
    }

    /**
     * Picks the study standard in priority order. First comes the primary standard that
     * Define21StandardHelper derives from the datasets' standard OIDs, then the name and version
     * typed into the study sheet, then the ADaM name when analysis displays exist, and finally an
     * empty name. Example: no dataset standards, no sheet name and two analysis displays give the
     * metadata's ADaM name, with the version left unset.
     */
    private static void mapStandardNameAndVersion(ParsedStudy parsedStudy, Study study, DefineMetadata defineMetadata) {
        // One entry per dataset in dataset order; blank or null standards are passed on as they
        // are.
        List<String> standardOIDs = parsedStudy.getDatasets().stream()
            .map(ParsedDataset::getStandard)
            .collect(Collectors.toList());
        StandardNameVersion standardNameVersion = Define21StandardHelper.getPrimaryStandard(standardOIDs, defineMetadata);
        if (standardNameVersion != null) {
            study.setStandardName(standardNameVersion.getName());
            study.setStandardVersion(standardNameVersion.getVersion());
        } else if (StringUtils.isNotEmpty(parsedStudy.getStandardName())) {
            study.setStandardName(parsedStudy.getStandardName());
            study.setStandardVersion(parsedStudy.getStandardVersion());
        } else if (parsedStudy.getAnalysisDisplays() != null && !parsedStudy.getAnalysisDisplays().isEmpty()) {
            study.setStandardName(defineMetadata.getStandards().adam());
        } else {
            study.setStandardName("");
        }
    }

    private static String getStandardLabel(String label, DefineMetadata defineMetadata) {
        if (Strings.CI.contains(label, "ADAM")) {
            return defineMetadata.getStandards().adam();
        } else if (Strings.CI.contains(label, "SDTM")) {
            return defineMetadata.getStandards().sdtm();
        } else if (Strings.CI.contains(label, "SEND")) {
            return defineMetadata.getStandards().send();
        } else {
            return "";
        }
    }

    /**
     * Each parsed code list row carries one term, so rows that share an ID are folded into one
     * CodeList: the first row for an ID builds the list and every row adds its own term. Rows with
     * a blank ID are skipped entirely.
     */
    private static void mapCodeListsAndItems(ParsedStudy parsedStudy, Study study) {
        Map<String, CodeList> codeListLookup = new HashMap<>();
        for (ParsedCodelist parsedCodeList : parsedStudy.getCodelists()) {
            String parsedCodeListId = parsedCodeList.getId();
            if (StringUtils.isBlank(parsedCodeListId)) {
                continue;
            }
            // Example: three rows with ID CL.A produce one CodeList with three items. Name, data
            // type, comment and extensible flag come only from the first of those rows, because
            // computeIfAbsent does not call mapCodeList again for a known ID.
            CodeList codeList = codeListLookup.computeIfAbsent(parsedCodeList.getId(), k -> mapCodeList(study, parsedCodeList));
            String standardOid = codeList.getStandardOid();
            // A terminology Standard is registered the first time a list names an OID that is not
            // yet in the Study; an OID that StandardNameVersion.fromOid cannot parse registers
            // nothing.
            if (study.getStandard(standardOid) == null && standardOid != null) {
                StandardNameVersion standardNameVersion = StandardNameVersion.fromOid(standardOid);
                if (standardNameVersion != null) {
                    Standard standard = new Standard();
                    standard.setOid(standardOid);
                    // Terminology standards are named CDISC/NCI, with the parsed standard name
                    // stored as the publishing set and the type set to CT, unlike the IG entries
                    // built in mapDataset.
                    standard.setName("CDISC/NCI");
                    standard.setVersion(standardNameVersion.getVersion());
                    standard.setPublishingSet(standardNameVersion.getName());
                    standard.setType("CT");
                    standard.setStatus(FINAL_STANDARD_STATUS);
                    study.setStandard(standardOid, standard);
                }
            }
            CodeListItem item = mapCodeListItem(parsedCodeList);
            codeList.put(item);
            study.setCodeList(codeList);
        }
    }

    /**
     * Copies the list-level columns. With multi-standard metadata, the terminology column becomes
     * the list's standard OID and a blank terminology marks the list non-standard. Otherwise the
     * standard OID is empty and the list is never non-standard.
     */
    private static CodeList mapCodeList(Study study, ParsedCodelist parsedCodelist) {
        CodeList codeList = new CodeList();
        codeList.setOid(parsedCodelist.getId());
        codeList.setName(parsedCodelist.getName());
        codeList.setDataType(parsedCodelist.getDataType());
        codeList.setCode(parsedCodelist.getNciCodelistCode());
        codeList.setCommentOid(parsedCodelist.getComment());
        String standardOid = parsedCodelist.getTerminology();
        if (study.getDefineMetadata().supportsMultipleStandards()) {
            codeList.setStandardOid(standardOid);
            codeList.setNonStandard(StringUtils.isBlank(standardOid));
        } else {
            codeList.setStandardOid("");
            codeList.setNonStandard(false);
        }
        codeList.setIsExtensible(parsedCodelist.getExtensible());
        return codeList;
    }

    private static CodeListItem mapCodeListItem(ParsedCodelist parsedCodeList) {
        CodeListItem item = new CodeListItem();
        item.setCodedValue(parsedCodeList.getTerm());
        item.setDecodedValue(parsedCodeList.getDecodedValue());
        item.setCode(parsedCodeList.getNciTermCode());
        item.setOrder(parsedCodeList.getOrder());

        // Only the exact string Yes in the list's extensible column marks the term as an extended
        // value; any other text, including yes or an empty cell, leaves it null.
        boolean isExtensible = "Yes".equals(parsedCodeList.getExtensible());
        item.setExtendedValue(isExtensible ? "Yes" : null);
        return item;
    }

    /**
     * Comments must be registered before analysis results, whose join comment is looked up by this
     * ID.
     */
    private static void mapComments(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getComments().stream()
            .map(ParsedStudyToStudyMapper::mapComment)
            .forEach(comment -> study.setComment(comment.getOid(), comment));
    }

    private static Comment mapComment(ParsedComment parsedComment) {
        Comment comment = new Comment();
        comment.setOid(parsedComment.getId());
        comment.setDescription(parsedComment.getDescription());
        comment.setDocumentOid(parsedComment.getDocument());
        comment.setPages(parsedComment.getPages());
        return comment;
    }

    /**
     * Dictionaries share the lookup column with code lists: mapVariable and mapValueLevel check a
     * variable's codelist value against both maps.
     */
    private static void mapDictionaries(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getDictionaries().stream()
            .map(ParsedStudyToStudyMapper::mapDictionary)
            .forEach(dictionary -> study.setDictionary(dictionary.getOid(), dictionary));
    }

    private static Dictionary mapDictionary(ParsedDictionary parsedDictionary) {
        Dictionary dictionary = new Dictionary();
        dictionary.setOid(parsedDictionary.getId());
        dictionary.setName(parsedDictionary.getName());
        dictionary.setDataType(parsedDictionary.getDataType());
        dictionary.setDictionary(parsedDictionary.getDictionary());
        dictionary.setVersion(parsedDictionary.getVersion());
        return dictionary;
    }

    /**
     * Documents are registered by ID here and resolved later by analysis displays, programming
     * code and documentation references.
     */
    private static void mapDocuments(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getDocuments().stream()
            .map(ParsedStudyToStudyMapper::mapDocument)
            .forEach(document -> study.setDocument(document.getOid(), document));
    }

    private static Document mapDocument(ParsedDocument parsedDocument) {
        Document document = new Document();
        document.setOid(parsedDocument.getId());
        document.setTitle(parsedDocument.getTitle());
        document.setHref(parsedDocument.getHref());
        document.setType(parsedDocument.getHref());
        return document;
    }

    /**
     * Methods are stored by ID; variables and value levels keep only the method OID and are not
     * checked against this map.
     */
    private static void mapMethods(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getMethods().stream()
            .map(ParsedStudyToStudyMapper::mapMethod)
            .forEach(method -> study.setMethod(method.getOid(), method));
    }

    private static Method mapMethod(ParsedMethod parsedMethod) {
        Method method = new Method();
        method.setOid(parsedMethod.getId());
        method.setName(parsedMethod.getName());
        method.setType(parsedMethod.getType());
        method.setDescription(parsedMethod.getDescription());
        method.setDocumentOid(parsedMethod.getDocument());
        method.setPages(parsedMethod.getPages());
        method.setExpressionContext(parsedMethod.getExpressionContext());
        method.setExpressionCode(parsedMethod.getExpressionCode());
        return method;
    }

    /**
     * Registers one ItemGroup per parsed dataset; as a side effect, mapDataset also adds any
     * implementation-guide Standard it finds.
     */
    private static void mapDatasets(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getDatasets().stream()
            .map(parsedDataset -> mapDataset(study, parsedDataset))
            .forEach(study::setItemGroup);
    }

    /**
     * The dataset name doubles as the ItemGroup OID, and later lookups rely on that. Variables
     * join groups by name, value lists are stored by name but read by OID, and analysis variables
     * are grouped by name but matched to groups found by OID.
     */
    private static ItemGroup mapDataset(Study study, ParsedDataset parsedDataset) {
        ItemGroup itemGroup = new ItemGroup();
        itemGroup.setOID(parsedDataset.getName());
        itemGroup.setName(parsedDataset.getName());
        itemGroup.setDescription(parsedDataset.getDescription());
        itemGroup.setStructure(parsedDataset.getStructure());
        itemGroup.setDeveloperNotes(parsedDataset.getDeveloperNotes());
        itemGroup.setCategory(parsedDataset.getCategory());
        itemGroup.setIsRepeating(parsedDataset.getRepeating());
        // A blank subcategory is not added, so the list stays empty instead of holding an empty
        // entry.
        if (StringUtils.isNotEmpty(parsedDataset.getSubCategory())) {
            itemGroup.getSubcategories().add(parsedDataset.getSubCategory());
        }
        // Only the exact value Yes is kept; anything else is stored as null.
        boolean hasNoData = "Yes".equals(parsedDataset.getHasNoData());
        itemGroup.setHasNoData(hasNoData ? "Yes" : null);
        itemGroup.setIsReferenceData(parsedDataset.getReferenceData());
        itemGroup.setCommentOid(parsedDataset.getComment());
        DefineMetadata defineMetadata = study.getDefineMetadata();
        // With multiple standards, each dataset carries its own standard OID and takes its purpose
        // from that OID's name. A blank standard marks it non-standard, and an OID that fromOid
        // cannot parse gives an empty purpose.
        if (defineMetadata.supportsMultipleStandards()) {
            String standardOID = parsedDataset.getStandard();
            itemGroup.setStandardOid(standardOID);
            itemGroup.setNonStandard(StringUtils.isBlank(standardOID));
            StandardNameVersion nameVersion = StandardNameVersion.fromOid(standardOID);
            itemGroup.setPurpose(getPurpose(nameVersion));
        } else {
            itemGroup.setStandardOid("");
            itemGroup.setNonStandard(false);
            // Without multiple standards, the purpose comes from the study-wide standard,
            // translated with DefineMetadata.V2_1 before the SDTM, SEND and ADaM prefixes are
            // tested. If the study name or version is null, the purpose is left unset.
            if (study.getStandardName() != null && study.getStandardVersion() != null) {
                String translated = DefineMetadata.translateStandardName(study.getStandardName(), defineMetadata, DefineMetadata.V2_1);
                StandardNameVersion nameVersion = new StandardNameVersion(translated, study.getStandardVersion());
                itemGroup.setPurpose(getPurpose(nameVersion));
            }
        }
        itemGroup.setFilename(parsedDataset.getFileName());
        itemGroup.setFileFormat(parsedDataset.getFileFormat());
        itemGroup.setFileFormatOptions(parsedDataset.getFileFormatOptions());

        // Datasets without a standard OID return here without registering anything; this check
        // runs in both standards modes.
        String standardOid = parsedDataset.getStandard();
        if (standardOid == null) {
            return itemGroup;
        }
        StandardNameVersion standardNameVersion = StandardNameVersion.fromOid(standardOid);
        // An implementation-guide Standard is added only the first time its OID appears and only
        // if the OID parses; later datasets with the same OID reuse the existing entry.
        if (study.getStandard(standardOid) == null && standardNameVersion != null) {
            Standard standard = new Standard();
            standard.setOid(standardOid);
            standard.setName(standardNameVersion.getName());
            standard.setVersion(standardNameVersion.getVersion());
            standard.setType("IG");
            standard.setStatus(FINAL_STANDARD_STATUS);
            study.setStandard(standardOid, standard);
        }

        return itemGroup;
    }

    /**
     * Runs once per parsed dataset; mapKeySequence skips datasets that did not become ItemGroups.
     */
    private static void mapKeySequences(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getDatasets().forEach(parsedDataset -> mapKeySequence(study, parsedDataset));
    }

    private static void mapKeySequence(Study study, ParsedDataset parsedDataset) {
        ItemGroup itemGroup = study.getItemGroup(parsedDataset.getName());
        if (itemGroup == null) {
            return;
        }
        // Key sequence numbers are 1-based in the order KeyVariableUtils returns the items, e.g. a
        // returned list STUDYID, USUBJID, AESEQ gets 1, 2 and 3.
        List<Item> keyVariables = KeyVariableUtils.getKeyVariables(study, itemGroup, parsedDataset.getKeys());
        for (int i = 0; i < keyVariables.size(); i++) {
            Item keyVariable = keyVariables.get(i);
            keyVariable.setKeySequence(i + 1);
        }
    }

    /**
     * Each parsed variable is mapped first and then attached to the ItemGroup named by its dataset
     * column; a variable whose dataset was not registered is built but never stored.
     */
    private static void mapVariables(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getVariables().forEach(parsedVariable -> {
            Item variable = mapVariable(parsedVariable, study);
            ItemGroup itemGroup = study.getItemGroup(parsedVariable.getDataset());
            if (itemGroup != null) {
                itemGroup.add(variable);
            }
        });
    }

    private static Item mapVariable(ParsedVariable parsedVariable, Study study) {
        Item item = new Item();
        // The variable OID is the dataset name plus the variable name, e.g. DM and AGE give
        // DM.AGE; the getItemByOID lookups elsewhere in this class rebuild OIDs in this same form.
        item.setOID(parsedVariable.getDataset() + "." + parsedVariable.getVariable());
        item.setOrder(parsedVariable.getOrder());
        item.setName(parsedVariable.getVariable());
        item.setLabel(parsedVariable.getLabel());
        item.setDataType(parsedVariable.getDataType());
        item.setLength(parsedVariable.getLength());
        item.setSignificantDigits(parsedVariable.getSignificantDigits());
        item.setFormat(parsedVariable.getFormat());
        // The codelist column may name either a code list or a dictionary. A code list wins when
        // both match, and when neither matches no OID is set.
        CodeList codeList = study.getCodeList(parsedVariable.getCodelist());
        Dictionary dictionary = study.getDictionary(parsedVariable.getCodelist());
        if (codeList != null) {
            item.setCodeListOid(codeList.getOid());
        } else if (dictionary != null) {
            item.setDictionaryOid(dictionary.getOid());
        }
        item.setOrigin(parsedVariable.getOrigin());
        item.setSource(parsedVariable.getSource());
        item.setPages(parsedVariable.getPages());
        item.setMethodOid(parsedVariable.getMethod());
        item.setPredecessor(parsedVariable.getPredecessor());
        item.setRole(parsedVariable.getRole());
        item.setMandatory(parsedVariable.getMandatory());
        item.setBlinded(parsedVariable.getBlinded());
        item.setCommentOid(parsedVariable.getComment());
        item.setCore(parsedVariable.getCore());
        item.setAssignedValue(parsedVariable.getAssignedValue());
        item.setDeveloperNotes(parsedVariable.getDeveloperNotes());
        item.setNameOverride(parsedVariable.getNameOverride());
        boolean varHasNoData = "Yes".equals(parsedVariable.getHasNoData());
        item.setHasNoData(varHasNoData ? "Yes" : null);
        return item;
    }

    /**
     * Processes value-level rows in sheet order; the first row for a dataset and variable creates
     * its ValueList, and later rows append to it.
     */
    private static void mapValueLevels(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getValueLevel()
            .forEach(parsedValueLevel -> mapValueLevel(parsedValueLevel, study, parsedStudy));
    }

    private static void mapValueLevel(ParsedValueLevel parsedValueLevel, Study study, ParsedStudy parsedStudy) {
        ValueList valueList = new ValueList();
        String whereClauseOid;
        // Without a where-clause sheet, the row's where-clause text is an expression that is
        // parsed and registered here under a generated OID. With the sheet, the column already
        // holds the OID of a clause registered by mapWhereClausesSheet.
        if (parsedStudy.getWhereClauses() == null) {
            WhereClause whereClause = mapWhereClauseFromValueLevel(parsedValueLevel, study);
            // An expression that fails to parse or whose variables cannot be resolved drops the
            // whole value-level row.
            if (whereClause == null) {
                return;
            }
            whereClauseOid = whereClause.getOid();
            study.setWhereClause(whereClauseOid, whereClause);
        } else {
            whereClauseOid = parsedValueLevel.getWhereClause();
        }

        Item sourceItem = study.getItem(parsedValueLevel.getDataset(), parsedValueLevel.getVariable());
        ItemGroup sourceItemGroup = study.getItemGroup(parsedValueLevel.getDataset());
        // Rows naming an unknown dataset or variable are skipped; in the expression case their
        // where clause has already been registered above.
        if (sourceItemGroup == null || sourceItem == null) {
            return;
        }
        Item item = new Item();
        // Example: source item VS.VSORRES with where-clause OID W1 gives OID VS.VSORRES.W1 and
        // name VSORRES.W1, so each value-level item is unique per clause.
        item.setOID(sourceItem.getOID() + "." + whereClauseOid);
        item.setName(sourceItem.getName() + "." + whereClauseOid);
        item.setWhereClauseOid(whereClauseOid);
        item.setOrder(parsedValueLevel.getOrder());
        item.setLabel(parsedValueLevel.getLabel());
        item.setDataType(parsedValueLevel.getDataType());
        item.setLength(parsedValueLevel.getLength());
        item.setSignificantDigits(parsedValueLevel.getSignificantDigits());
        item.setFormat(parsedValueLevel.getFormat());
        // The codelist text is kept as given: a matching dictionary sets the dictionary OID, and
        // otherwise the text is stored as the code list OID without checking that such a list
        // exists.
        Dictionary dictionary = study.getDictionary(parsedValueLevel.getCodelist());
        if (dictionary != null) {
            item.setDictionaryOid(parsedValueLevel.getCodelist());
        } else {
            item.setCodeListOid(parsedValueLevel.getCodelist());
        }
        item.setOrigin(parsedValueLevel.getOrigin());
        item.setSource(parsedValueLevel.getSource());
        item.setPages(parsedValueLevel.getPages());
        item.setMethodOid(parsedValueLevel.getMethod());
        item.setPredecessor(parsedValueLevel.getPredecessor());
        item.setMandatory(parsedValueLevel.getMandatory());
        item.setCommentOid(parsedValueLevel.getComment());
        item.setWhereClauseOid(whereClauseOid);
        item.setAssignedValue(parsedValueLevel.getAssignedValue());
        item.setDeveloperNotes(parsedValueLevel.getDeveloperNotes());

        // Value lists are keyed by dataset name and variable name.
        ValueList existingValueList = study.getValueList(parsedValueLevel.getDataset(), parsedValueLevel.getVariable());
        if (existingValueList != null) {
            //add additional item to existing value list for the item
            existingValueList.add(item);
            return;
        }

        valueList.add(item);
        //set some things on the value list
        valueList.setOid(sourceItem.getOID());
        valueList.setSourceItemGroupName(sourceItemGroup.getName());
        valueList.setSourceItemName(sourceItem.getName());

        study.setValueList(parsedValueLevel.getDataset(), parsedValueLevel.getVariable(), valueList);
    }

    /**
     * Registers every where-clause row; rows that share an ID are merged because
     * mapWhereClauseFromSheet reuses the clause already stored in the Study.
     */
    private static void mapWhereClausesSheet(ParsedStudy parsedStudy, Study study) {
        parsedStudy.getWhereClauses().stream()
            .map(parsedWhereClause -> mapWhereClauseFromSheet(parsedWhereClause, study))
            .forEach(whereClause -> study.setWhereClause(whereClause.getOid(), whereClause));
    }

    /**
     * Each sheet row adds one condition. Example: two rows with ID WC.1, one testing VSTESTCD EQ
     * SYSBP and one testing VSPOS EQ SITTING, produce a single WhereClause holding both range
     * checks.
     */
    private static WhereClause mapWhereClauseFromSheet(ParsedWhereClause parsedWhereClause, Study study) {
        String whereClauseOid = parsedWhereClause.getId();
        WhereClause whereClause = study.getWhereClause(whereClauseOid);
        if (whereClause == null) {
            whereClause = new WhereClause();
            whereClause.setOid(whereClauseOid);
        }
        // KeyVariableUtils.parseKeyVariables turns the value cell into a list, so a single
        // comparator can carry several values.
        EvaluatedRangeCheck evaluatedRangeCheck = new EvaluatedRangeCheck(parsedWhereClause.getVariable(),
            parsedWhereClause.getComparator(), KeyVariableUtils.parseKeyVariables(parsedWhereClause.getValue()));
        List<RangeCheck> rangeChecks = mapEvaluatedRangeCheckToRangeCheck(
                Collections.singletonList(evaluatedRangeCheck), study, parsedWhereClause.getDataset());
        // A row whose variable cannot be resolved adds no range check, yet the clause is still
        // returned and registered, possibly with no checks at all.
        if (rangeChecks != null) {
            rangeChecks.forEach(whereClause::add);
        }
        return whereClause;
    }

    /**
     * Parses a value-level where expression and resolves every variable it references; it returns
     * null when the expression is invalid so the caller can skip the row.
     */
    private static WhereClause mapWhereClauseFromValueLevel(ParsedValueLevel parsedValueLevel, Study study) {
        WhereClause whereClause = new WhereClause();
        StandardType standard = study.getDefineMetadata().getStandards().getStandardType(study.getStandardName());
        WhereClauseEvaluator evaluator = new WhereClauseEvaluator();
        WhereClauseEvaluatorOptions options = new WhereClauseEvaluatorOptions();
        // Null checks in the expression are allowed only when the study standard is classified as
        // NonCDISC.
        options.setNullChecksAllowed(StandardType.NonCDISC == standard);
        EvaluatedWhereClause evaluatedWhereClause = evaluator.parse(parsedValueLevel.getWhereClause(), options);
        if (!evaluatedWhereClause.getIsValid()) {
            return null;
        }
        List<RangeCheck> rangeChecks = mapEvaluatedRangeCheckToRangeCheck(evaluatedWhereClause.getRangeChecks(), study,
                parsedValueLevel.getDataset());
        // The OID is generated from the resolved range checks, not taken from the sheet.
        String whereClauseOid = Templates.generateWhereClauseOid(rangeChecks);
        whereClause.setOid(whereClauseOid);
        if (rangeChecks != null) {
            rangeChecks.forEach(whereClause::add);
        }
        return whereClause;
    }

    /**
     * Resolves each evaluated check to a range check on a concrete item. The search order is the
     * given dataset, then ADSL, then DM, then the given dataset's SUPP dataset, unless that
     * dataset is itself a SUPPQUAL. Resolution is all or nothing: one unresolved variable makes
     * the whole result null. Example: a check on AGE for dataset ADAE, where ADAE has no AGE but
     * ADSL does, yields a range check with item group ADSL and item AGE.
     */
    private static List<RangeCheck> mapEvaluatedRangeCheckToRangeCheck(
            List<EvaluatedRangeCheck> evaluatedRangeChecks, Study study, String itemGroupName) {
        List<RangeCheck> rangeChecks = new ArrayList<>();
        for (EvaluatedRangeCheck evaluatedRangeCheck : evaluatedRangeChecks) {
            RangeCheck rangeCheck = new RangeCheck();
            Item sourceItem = study.getItem(itemGroupName, evaluatedRangeCheck.getVariable());
            ItemGroup sourceItemGroup = study.getItemGroup(itemGroupName);
            if (sourceItem == null) {
                //if we couldn't match an item in the data, check for ADSL
                sourceItem = study.getItem("ADSL", evaluatedRangeCheck.getVariable());
                if (sourceItem != null) {
                    sourceItemGroup = study.getItemGroup("ADSL");
                }
            }
            if (sourceItem == null) {
                //if we still couldn't match an item, check for DM
                sourceItem = study.getItem("DM", evaluatedRangeCheck.getVariable());
                if (sourceItem != null) {
                    sourceItemGroup = study.getItemGroup("DM");
                }
            }
            // The SUPP fallback uses the dataset first requested, since the ADSL and DM steps
            // replace sourceItemGroup only when they find the item; that dataset must also exist.
            if (sourceItem == null && sourceItemGroup != null && !sourceItemGroup.isSuppqual()) {
                //can't find the variable anywhere in the dataset or related datasets, so look at SUPP, if this isn't the SUPPQUAL itself
                sourceItem = study.getItem(sourceItemGroup.getSuppName(), evaluatedRangeCheck.getVariable());
                if (sourceItem != null) {
                    sourceItemGroup = study.getItemGroup(sourceItemGroup.getSuppName());
                }
            }
            if (sourceItem == null || sourceItemGroup == null) {
                return null;
            }
            rangeCheck.setComparator(evaluatedRangeCheck.getComparator());
            // The range check stores the item's name, not its OID; later code rebuilds the full
            // OID as the item group OID, a dot and this name.
            rangeCheck.setItemOid(sourceItem.getName());
            rangeCheck.setItemGroupOid(sourceItemGroup.getOID());
            rangeCheck.addValues(evaluatedRangeCheck.getValues());

            rangeChecks.add(rangeCheck);
        }
        return rangeChecks;
    }

    /**
     * Builds one ResultDisplay per display row, using the display ID as both OID and name. It
     * attaches every analysis result whose display column equals that ID exactly, with case
     * counted.
     */
    private static void mapAnalysisDisplays(ParsedStudy parsedStudy, Study study) {
        for (ParsedAnalysisDisplay parsedAnalysisDisplay : parsedStudy.getAnalysisDisplays()) {
            ResultDisplay resultDisplay = new ResultDisplay();
            resultDisplay.setOID(parsedAnalysisDisplay.getId());
            resultDisplay.setName(parsedAnalysisDisplay.getId());
            String title = parsedAnalysisDisplay.getTitle();
            if (StringUtils.isNotBlank(title)) {
                Description resultDisplayDescription = new Description();
                resultDisplayDescription.setText(title);
                resultDisplay.setDescription(resultDisplayDescription);
            }
            // An unknown or missing document ID leaves the display without a document reference.
            Document document = study.getDocument(parsedAnalysisDisplay.getDocument());
            if (document != null) {
                DocumentReference documentReference = new DocumentReference();
                documentReference.setDocumentId(document.getOid());
                documentReference.setDocument(document);
                documentReference.setPages(parsedAnalysisDisplay.getPages());
                resultDisplay.setDocumentReference(documentReference);
            }
            parsedStudy.getAnalysisResults().stream()
                .filter(parsedAnalysisResult -> Strings.CS.equals(parsedAnalysisResult.getDisplay(), parsedAnalysisDisplay.getId()))
                .map(parsedAnalysisResult -> mapAnalysisResult(parsedAnalysisResult, parsedAnalysisDisplay, study))
                .forEach(resultDisplay::add);
            // Displays are registered by name, which equals the display ID.
            study.setResultDisplay(resultDisplay.getName(), resultDisplay);
        }
    }

    /**
     * Maps one result row in a fixed order. First come the analysis datasets from the selection
     * criteria and the optional join comment. Then come the PARAMCD parameter derived from those
     * datasets' where clauses, the documentation with its references, and the programming code.
     */
    private static AnalysisResult mapAnalysisResult(ParsedAnalysisResult parsedAnalysisResult,
                                                    ParsedAnalysisDisplay parsedAnalysisDisplay,
                                                    Study study) {
        AnalysisResult analysisResult = new AnalysisResult();
        analysisResult.setOid(parsedAnalysisResult.getId());
        analysisResult.setAnalysisReason(parsedAnalysisResult.getReason());
        analysisResult.setAnalysisPurpose(parsedAnalysisResult.getPurpose());
        String descriptionText = parsedAnalysisResult.getDescription();
        if (StringUtils.isNotBlank(descriptionText)) {
            Description analysisResultDescription = new Description();
            analysisResultDescription.setText(descriptionText);
            analysisResult.setDescription(analysisResultDescription);
        }
        AnalysisDatasets analysisDatasets = new AnalysisDatasets();
        List<AnalysisDataset> analysisDatasetList = mapSelectionCriteriaAndDatasets(study, parsedAnalysisResult);
        analysisDatasets.addAll(analysisDatasetList);
        // The join comment resolves only if mapComments registered that ID; otherwise the datasets
        // carry no comment.
        Comment joinComment = study.getComment(parsedAnalysisResult.getJoinComment());
        if (joinComment != null) {
            analysisDatasets.setComment(joinComment);
            analysisDatasets.setCommentOid(joinComment.getOid());
        }
        analysisResult.setAnalysisDatasets(analysisDatasets);
        //insert param cd into analysis result
        analysisDatasets.getDatasets()
                .forEach(analysisDataset -> insertParamCDIntoAnalysisResult(analysisResult, analysisDataset, study));

        //map documentation and document references
        Documentation documentation = new Documentation();
        String documentationDescriptionText = parsedAnalysisResult.getDocumentation();
        if (StringUtils.isNotBlank(documentationDescriptionText)) {
            Description description = new Description();
            description.setText(documentationDescriptionText);
            documentation.setDescription(description);
        }

        // Each documentation reference is kept even when its document ID is not registered; then
        // only the ID and pages are set.
        List<DocumentReference> documentReferences = mapDocumentReferences(parsedAnalysisDisplay, study, parsedAnalysisResult.getDocumentationRefs());
        documentReferences.forEach(documentation::addDocumentReference);
        analysisResult.setDocumentation(documentation);

        ProgrammingCode programmingCode = new ProgrammingCode();
        programmingCode.setContext(parsedAnalysisResult.getProgrammingContext());
        programmingCode.setCode(parsedAnalysisResult.getProgrammingCode());
        //if this references a document, get the expected document by oid
        Document programmingDocument = study.getDocument(parsedAnalysisResult.getProgrammingDocument());
        // The programming code gets a document reference only when its document ID resolves; the
        // pages come from the result row's pages column.
        if (programmingDocument != null) {
            DocumentReference documentReference = new DocumentReference();
            documentReference.setDocumentId(parsedAnalysisResult.getProgrammingDocument());
            documentReference.setDocument(programmingDocument);
            documentReference.setPages(parsedAnalysisResult.getPages());
            programmingCode.setDocumentReference(documentReference);
        }
        analysisResult.setProgrammingCode(programmingCode);
        return analysisResult;
    }

    /**
     * Builds one AnalysisDataset per criterion of the parsed selection criteria. Any missing piece
     * empties the whole list: no criteria text, text the evaluator rejects, or a criterion naming
     * a dataset OID that is not registered. A criterion whose where clause mentions an unknown
     * variable still yields a dataset, only without a where clause.
     */
    private static List<AnalysisDataset> mapSelectionCriteriaAndDatasets(Study study,
                                                                         ParsedAnalysisResult parsedAnalysisResult) {
        List<AnalysisDataset> analysisDatasets = new ArrayList<>();
        SelectionCriteriaEvaluator evaluator = new SelectionCriteriaEvaluator();

        //without selection criteria no analysis datasets are built
        if (parsedAnalysisResult.getSelectionCriteria() == null) {
            return Collections.emptyList();
        }

        EvaluatedSelectionCriteria evaluatedCriteria = evaluator.parse(parsedAnalysisResult.getSelectionCriteria());
        if (!evaluatedCriteria.getIsValid()) {
            return Collections.emptyList();
        }

        // Analysis variables are grouped by dataset name up front; a dataset with no listed
        // variables gets none.
        Map<String, List<AnalysisVariable>> itemGroupToAnalysisVariables = mapAnalysisDatasetVariables(parsedAnalysisResult.getVariables(), study);

        for (EvaluatedSelectionCriterion evaluatedCriterion : evaluatedCriteria.getSelectionCriterionList()) {
            AnalysisDataset analysisDataset = new AnalysisDataset();
            EvaluatedWhereClause evaluatedWhereClause = evaluatedCriterion.getWhereClause();

            ItemGroup itemGroup = study.getItemGroupByOID(evaluatedCriterion.getDataset());
            if (itemGroup == null) {
                //if the item group do not exist, we cannot generate a valid where clause
                return Collections.emptyList();
            }
            // As a side effect, the where clause is registered in the Study under an OID generated
            // from its checks.
            WhereClause whereClause = mapEvaluatedWhereClauseToWhereClause(evaluatedWhereClause, itemGroup, study);
            if (whereClause != null) {
                study.setWhereClause(whereClause.getOid(), whereClause);
                analysisDataset.setWhereClause(whereClause);
            }

            analysisDataset.setItemGroup(itemGroup);

            // The group was found by OID but variables were grouped by name; the two agree because
            // mapDataset uses the dataset name as the OID.
            List<AnalysisVariable> analysisVariables = itemGroupToAnalysisVariables.get(itemGroup.getName());
            if (analysisVariables != null) {
                analysisDataset.addAll(analysisVariables);
            }
            analysisDatasets.add(analysisDataset);
        }
        return analysisDatasets;
    }

    /**
     * Applies the separate analysis-criteria sheet: each row adds one AnalysisDataset, with its
     * variables and an optional where clause, to the analysis result it names.
     */
    private static void mapAnalysisCriteriaAndDataset(Study study, List<ParsedAnalysisCriteria> parsedAnalysisCriteria) {
        if (parsedAnalysisCriteria == null) {
            return;
        }
        // Indexes every analysis result of every display by OID; Collectors.toMap throws
        // IllegalStateException if two results share an OID.
        Map<String, AnalysisResult> analysisResults = study.getResultDisplays().stream()
            .flatMap(resultDisplay -> resultDisplay.getAnalysisResults().stream())
            .collect(Collectors.toMap(AnalysisResult::getOid, Function.identity()));
        for (ParsedAnalysisCriteria parsedAnalysisCriterion : parsedAnalysisCriteria) {
            AnalysisResult analysisResult = analysisResults.get(parsedAnalysisCriterion.getResult());
            ItemGroup itemGroup = study.getItemGroupByOID(parsedAnalysisCriterion.getDataset());
            if (itemGroup == null || analysisResult == null) {
                return;
            }
            AnalysisDataset analysisDataset = new AnalysisDataset();
            analysisDataset.setItemGroup(itemGroup);

            // Names are upper-cased by parseAnalysisVariables and prefixed with the dataset name,
            // e.g. aedecod under ADAE becomes ADAE.AEDECOD; names with no matching item are
            // skipped.
            List<String> analysisVariablesNames = parseAnalysisVariables(parsedAnalysisCriterion.getVariables());
            List<AnalysisVariable> analysisVariables = new ArrayList<>();
            for (String analysisVariableName : analysisVariablesNames) {
                String itemOid = itemGroup.getName() + "." + analysisVariableName;
                Item item = study.getItemByOID(itemOid);
                if (item != null) {
                    AnalysisVariable analysisVariable = new AnalysisVariable();
                    analysisVariable.setItem(item);
                    analysisVariables.add(analysisVariable);
                }
            }
            analysisDataset.addAll(analysisVariables);
            // The where-clause column holds an OID that must already be registered, by the
            // where-clause sheet or by value-level parsing; an unknown OID leaves the dataset
            // without a where clause.
            WhereClause whereClause = study.getWhereClause(parsedAnalysisCriterion.getWhereClause());
            if (whereClause != null) {
                analysisDataset.setWhereClause(whereClause);
            }

            AnalysisDatasets currentAnalysisDatasets = analysisResult.getAnalysisDatasets();
            currentAnalysisDatasets.add(analysisDataset);

            // Called once per row, so the first dataset whose where clause tests PARAMCD sets the
            // result's parameter.
            insertParamCDIntoAnalysisResult(analysisResult, analysisDataset, study);
        }
    }

    /**
     * Sets the result's PARAMCD dataset and parameter OID from the first range check in the
     * dataset's where clause whose item is named PARAMCD. It does nothing when either value is
     * already set, so the first matching dataset wins across calls. Example: a check on ADLB item
     * PARAMCD gives dataset ADLB and parameter OID ADLB.PARAMCD.
     */
    private static void insertParamCDIntoAnalysisResult(AnalysisResult analysisResult,
                                                        AnalysisDataset analysisDataset,
                                                        Study study) {
        if (analysisResult.getParamcdDataset() != null || analysisResult.getParameterOid() != null) {
            return;
        }
        WhereClause whereClause = analysisDataset.getWhereClause();
        if (whereClause == null) {
            return;
        }

        for (RangeCheck rangeCheck : whereClause.getRangeChecks()) {
            // Rebuilds the item OID from the group OID and the item name stored in the range
            // check.
            Item item = study.getItemByOID(rangeCheck.getItemGroupOid() + "." + rangeCheck.getItemOid());
            if (item != null && "PARAMCD".equals(item.getName())) {
                ItemGroup rcItemGroup = study.getItemGroupByOID(rangeCheck.getItemGroupOid());
                analysisResult.setParamcdDataset(rcItemGroup.getName());
                analysisResult.setParameterOid(rcItemGroup.getName() + ".PARAMCD");
                break;
            }
        }
    }

    /**
     * Converts parsed checks into range checks within one dataset only, with no ADSL, DM or SUPP
     * fallback; any variable not found in that dataset makes the result null.
     */
    private static WhereClause mapEvaluatedWhereClauseToWhereClause(EvaluatedWhereClause evaluatedWhereClause,
                                                                    ItemGroup itemGroup,
                                                                    Study study) {
        WhereClause whereClause = new WhereClause();
        for (EvaluatedRangeCheck evaluatedCheck : evaluatedWhereClause.getRangeChecks()) {
            RangeCheck rangeCheck = new RangeCheck();
            rangeCheck.setItemGroupOid(itemGroup.getOID());
            rangeCheck.setComparator(evaluatedCheck.getComparator());

            Item item = study.getItemByOID(itemGroup.getOID() + "." + evaluatedCheck.getVariable());
            if (item == null) {
                return null;
            }
            rangeCheck.setItemOid(item.getName());

            rangeCheck.addValues(evaluatedCheck.getValues());
            whereClause.add(rangeCheck);
        }
        // The OID is generated only after all checks are added, so it reflects the full clause.
        whereClause.setOid(Templates.generateWhereClauseOid(whereClause.getRangeChecks()));
        return whereClause;
    }

    /**
     * Parses a comma list of DATASET.VARIABLE pairs into analysis variables grouped by dataset
     * name. One bad entry discards them all: an entry without exactly one dot, such as AGE or
     * ADSL.AGE.X, or one naming no existing item returns an empty map.
     */
    private static Map<String, List<AnalysisVariable>> mapAnalysisDatasetVariables(String variablesKeys, Study study) {
        Map<String, List<AnalysisVariable>> itemGroupToVariables = new HashMap<>();
        List<String> variables = parseAnalysisVariables(variablesKeys);
        for (String variable : variables) {
            String[] itemGroupAndItem = variable.split("\\.");
            if (itemGroupAndItem.length != 2) {
                return Collections.emptyMap();
            }
            String itemGroupName = itemGroupAndItem[0];
            String itemName = itemGroupAndItem[1];
            Item item = study.getItem(itemGroupName, itemName);
            if (item == null) {
                return Collections.emptyMap();
            }
            AnalysisVariable analysisVariable = new AnalysisVariable();
            analysisVariable.setItem(item);
            List<AnalysisVariable> storedVariables = itemGroupToVariables.computeIfAbsent(itemGroupName,
                    k -> new ArrayList<>());
            storedVariables.add(analysisVariable);
        }

        return itemGroupToVariables;
    }

    /**
     * Splits the reference string into document and pages pairs with
     * Arm.parseDocumentsAndPagesFromString; a null string gives an empty list.
     */
    private static List<DocumentReference> mapDocumentReferences(ParsedAnalysisDisplay parsedAnalysisDisplay,
                                                                 Study study, String documentationRefs) {
        if (documentationRefs == null) {
            return Collections.emptyList();
        }

        List<DocumentReference> documentReferences = new ArrayList<>();
        List<Pair<String, String>> documentationRefsPairs = Arm.parseDocumentsAndPagesFromString(documentationRefs);
        for (Pair<String, String> documentPagesPair : documentationRefsPairs) {
            String documentId = documentPagesPair.getLeft();
            String pages = documentPagesPair.getRight();

            DocumentReference documentReference = new DocumentReference();
            documentReference.setDocumentId(documentId);
            Document document = study.getDocument(documentId);
            documentReference.setDocument(document);
            documentReference.setPages(pages);

            documentReferences.add(documentReference);
        }
        return documentReferences;
    }

    /**
     * After this is called, all the `ItemGroup`, `Item`, and `ValueList` will be linked correctly.
     */
    private static void addValueListToVariables(Study study) {
        // mapValueLevel stored value lists by dataset name, but they are read here by group OID;
        // this works because mapDataset sets the OID to the name.
        for (ItemGroup itemGroup : study.getItemGroups()) {
            for (Item item : itemGroup.getItems()) {
                ValueList valueList = study.getValueList(itemGroup.getOID(), item.getName());
                if (valueList != null) {
                    item.setValueListOid(valueList.getOid());
                }
            }
        }
    }

    /**
     * Splits on commas, trims, drops empty entries and upper-cases the rest. Example: " adsl.age ,
     * ,ADAE.aedecod" yields ADSL.AGE and ADAE.AEDECOD; blank or null input yields an empty list.
     */
    private static List<String> parseAnalysisVariables(String keys) {
        if (StringUtils.isBlank(keys)) {
            return Collections.emptyList();
        }
        return Arrays.stream(StringUtils.split(keys, ','))
                .map(StringUtils::trimToNull)
                .filter(Objects::nonNull)
                .map(StringUtils::upperCase)
                .collect(Collectors.toList());
    }

    /**
     * A null name-version gives an empty purpose, as does a name that is neither tabulation nor
     * analysis.
     */
    private static String getPurpose(StandardNameVersion nameVersion) {
        if (nameVersion == null) {
            return "";
        } else if (isTabulation(nameVersion.getName())) {
            return TABULATION_PURPOSE;
        } else if (isAnalysis(nameVersion.getName())) {
            return ANALYSIS_PURPOSE;
        }
        return "";
    }

    /**
     * Case-insensitive prefix test, so SDTMIG and sendig both count as tabulation; a null name
     * gives false.
     */
    private static boolean isTabulation(String standardName) {
        return Strings.CI.startsWith(standardName, "SEND")
                || Strings.CI.startsWith(standardName, "SDTM");
    }

    /**
     * Case-insensitive prefix test, so ADaMIG and ADAMIG both count as analysis.
     */
    private static boolean isAnalysis(String standardName) {
        return Strings.CI.startsWith(standardName, "ADaM");
    }
}
