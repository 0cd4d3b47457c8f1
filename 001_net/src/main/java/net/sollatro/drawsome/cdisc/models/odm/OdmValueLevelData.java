package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.evaluation.EvaluationException;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolveContext;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedOrConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.WhereClauseResolver;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.DictionaryModel;
import net.sollatro.drawsome.cdisc.models.ExpectedCodeListTemplate;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.OriginModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.drawsome.odm.models.WhereClause;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.commons.lang3.ObjectUtils;

/**
 * An {@link OdmValueLevelData} represents a value-level metadata element: a value-level variable
 * with an associated {@link ValueList} and set of {@link WhereClause} entries.
 *
 * <p>An {@link OdmValueLevelData} may or may not have a source variable.</p>
 */
final class OdmValueLevelData {
    /**
     * Each getter taking inheritFromSpecification reads the value-level variable first and
     * consults the source variable only when that value is missing. When sourceVariable is null,
     * the flag has no effect and only the value-level variable is read.
     */
    @Nonnull
    private final Lazy<String> name;
    @Nonnull
    private final OdmModelFactory factory;
    /**
     * Optional. When null, getSourceVariableText, getDatasetText and getDataset return null, and
     * resolveCondition passes a null primary dataset name to the resolver.
     */
    @Nullable
    private final OdmVariableModel sourceVariable;
    @Nonnull
    private final ValueList valueList;
    @Nonnull
    private final OdmVariableModel valueLevelVariable;
    @Nonnull
    private final OdmDocument valueLevelDocument;
    /**
     * Read-only view over the collection passed to the constructor. It is a wrapper, not a copy,
     * so later changes by the caller to that collection still show through here.
     */
    @Nonnull
    private final Collection<WhereClause> whereClauses;
    /**
     * Holds the text produced by computeWhereClauseText. It is built from the metadata version
     * seen on the first call to getWhereClauseText.
     */
    @Nonnull
    private final Lazy<String> whereClauseText;
    @Nonnull
    private final ExpectedCodeListLookup expectedCodeListLookup;

    /**
     * Instantiates an {@link OdmValueLevelData}.
     *
     * @param factory                the model factory
     * @param sourceVariable         the source variable
     * @param valueList              the value-list
     * @param valueLevelVariable     the value-level variable
     * @param valueLevelDocument     the value-level document
     * @param whereClauses           the set of where clauses
     * @param expectedCodeListLookup the expected code-list lookup mechanism
     */
    OdmValueLevelData(
            @Nonnull final OdmModelFactory factory,
            @Nullable final OdmVariableModel sourceVariable,
            @Nonnull final ValueList valueList,
            @Nonnull final OdmVariableModel valueLevelVariable,
            @Nonnull final OdmDocument valueLevelDocument,
            @Nonnull final Collection<WhereClause> whereClauses,
            @Nonnull final ExpectedCodeListLookup expectedCodeListLookup
    ) {
        // Both suppliers read factory, sourceVariable and whereClauses, which are only assigned
        // below. They must therefore run no earlier than the first get(), never while the
        // constructor is still executing.
        this.name = Lazy.newInstance(this::computeName);
        this.whereClauseText = Lazy.newInstance(this::computeWhereClauseText);

        this.factory = factory;
        this.sourceVariable = sourceVariable;
        this.valueList = valueList;
        this.valueLevelVariable = valueLevelVariable;
        this.valueLevelDocument = valueLevelDocument;
        // Wrapping blocks changes through getWhereClauses, but the caller keeps the ability to
        // mutate the underlying collection.
        this.whereClauses = Collections.unmodifiableCollection(whereClauses);
        this.expectedCodeListLookup = expectedCodeListLookup;
    }

    /**
     * Returns the {@link OdmModelFactory} associated with this {@link OdmValueLevelData}.
     *
     * @return the {@link OdmModelFactory} associated with this {@link OdmValueLevelData}
     */
    @Nonnull
    OdmModelFactory getModelFactory() {
        return factory;
    }

    /**
     * Backs getName. It returns null when the factory has no metadata version, so the name can be
     * null even though a value list and variable are always present.
     */
    @Nullable
    private String computeName() {
        MetadataVersion metadataVersion = this.factory.getMetadataVersion();

        // The source variable may be null here. How a null source affects the name is decided by
        // ValueLevelSupport.
        return Objects.isNull(metadataVersion) ? null : ValueLevelSupport.getValueLevelName(metadataVersion, this.sourceVariable, this.whereClauses);
    }

    /**
     * Backs getWhereClauseText. The empty string in the no-metadata case keeps that getter's
     * non-null contract.
     */
    @Nonnull
    private String computeWhereClauseText() {
        MetadataVersion metadataVersion = this.factory.getMetadataVersion();

        return Objects.isNull(metadataVersion) ? "" :
                ValueLevelSupport.getWhereClauseText(metadataVersion, this.whereClauses);
    }

    /**
     * Returns the {@link OdmDocument} that contains this {@link OdmValueLevelData}.
     *
     * @return the {@link OdmDocument} that contains this {@link OdmValueLevelData}
     */
    @Nonnull
    public OdmDocument getValueLevelDocument() {
        return this.valueLevelDocument;
    }

    /**
     * Returns the source variable name of this {@link OdmValueLevelData}.
     *
     * @return the source variable name of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getSourceVariableText() {
        return Objects.isNull(this.sourceVariable) ? null : this.sourceVariable.getName();
    }

    /**
     * Returns the source variable of this {@link OdmValueLevelData}.
     *
     * @return the source variable of this {@link OdmValueLevelData}
     */
    @Nullable
    public OdmVariableModel getSourceVariable() {
        return this.sourceVariable;
    }

    /**
     * Returns the {@link ValueList} associated with this {@link OdmValueLevelData}.
     *
     * @return the {@link ValueList} associated with this {@link OdmValueLevelData}
     */
    @Nonnull
    public ValueList getValueList() {
        return this.valueList;
    }

    /**
     * Returns the {@link ItemReference} associated with this {@link OdmValueLevelData}.
     *
     * @return the {@link ItemReference} associated with this {@link OdmValueLevelData}
     */
    @Nullable
    public ItemReference getItemReference() {
        // Read from the value-level variable only. The source variable is never consulted.
        return this.valueLevelVariable.getItemReference();
    }

    /**
     * Returns the {@link Item} associated with this {@link OdmValueLevelData}.
     *
     * @return the {@link Item} associated with this {@link OdmValueLevelData}
     */
    @Nonnull
    public Item getItem() {
        // Read from the value-level variable only.
        return this.valueLevelVariable.getItem();
    }

    /**
     * Returns the OID of this {@link OdmValueLevelData}.
     *
     * @return the OID of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getOid() {
        // The OID always belongs to the value-level variable, never to the source variable.
        return this.valueLevelVariable.getOid();
    }

    /**
     * Attempts to resolve this {@link OdmValueLevelData}'s '{@code where}' clause using the supplied
     * supplemental and alternate {@link DatasetModel}s.
     *
     * @param supplementalDatasets the supplemental datasets
     * @param alternateDatasets    the alternate datasets
     * @return the resolved '{@code where}' clause, or {@code null} if it could not be resolved
     */
    @Nullable
    public ResolvedOrConjunction resolveCondition(
            @Nonnull final Collection<DatasetModel> supplementalDatasets,
            @Nonnull final Collection<DatasetModel> alternateDatasets
    ) {
        // A new resolver is created on every call. Nothing from a previous resolution is reused.
        WhereClauseResolver resolver = WhereClauseResolver.newInstance(this.factory);
        // A LinkedHashSet keeps the datasets in the order they were supplied and drops repeated
        // names. Two datasets with the same name count once.
        Set<String> supplementalDatasetNames = supplementalDatasets.stream()
                .map(DatasetModel::getName)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        Set<String> alternativeDatasetNames = alternateDatasets.stream()
                .map(DatasetModel::getName)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // getDatasetText is null when there is no source variable, so the context may carry no
        // primary dataset name.
        ResolveContext context = ResolveContext.builder()
                .setPrimaryDatasetName(this.getDatasetText())
                .addSupplementalDatasetNames(supplementalDatasetNames)
                .addAlternativeDatasetNames(alternativeDatasetNames)
                .build();

        // Only EvaluationException becomes a null result. Any other exception thrown by the
        // resolver reaches the caller. A null return therefore means the where clauses could not
        // be evaluated, not that they matched nothing.
        try {
            return resolver.resolve(context, this.whereClauses);
        } catch (EvaluationException exception) {
            return null;
        }
    }

    /**
     * Returns the {@link Collection} of {@link WhereClause}s of this {@link OdmValueLevelData}.
     *
     * @return {@link Collection} of {@link WhereClause}s of this {@link OdmValueLevelData}
     */
    @Nonnull
    public Collection<WhereClause> getWhereClauses() {
        return this.whereClauses;
    }

    /**
     * Returns a string representation of the where clause.
     *
     * @return string representation of where clause
     */
    @Nonnull
    public String getWhereClauseText() {
        return whereClauseText.get();
    }

    /**
     * Returns the dataset name of the source variable of this {@link OdmValueLevelData}.
     *
     * @return the dataset name of the source variable of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getDatasetText() {
        return Objects.isNull(this.sourceVariable) ? null : this.sourceVariable.getDatasetText();
    }

    /**
     * Returns the {@link OdmDatasetModel} associated with this {@link OdmValueLevelData}.
     *
     * @return the {@link OdmDatasetModel} associated with this {@link OdmValueLevelData}
     */
    @Nullable
    public OdmDatasetModel getDataset() {
        return Objects.isNull(this.sourceVariable) ? null : this.sourceVariable.getDataset();
    }

    /**
     * Returns the order number of this {@link OdmValueLevelData}, optionally inheriting missing
     * values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the order number of this {@link OdmValueLevelData}
     */
    @Nullable
    public Integer getOrderNumber(final boolean inheritFromSpecification) {
        // The value-level order number wins whenever it is non-null. The source value is used only
        // when it is null, and the result is still null if both are null.
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getOrderNumber(),
                    sourceVariable.getOrderNumber()
            );
        }

        return valueLevelVariable.getOrderNumber();
    }

    /**
     * Returns the order number of this {@link OdmValueLevelData} if non-{@code null} or {@code defaultValue} if {@code null}, optionally
     * inheriting missing values from the source variable.
     *
     * @param defaultValue             a default value if value is {@code null}
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the order number of this {@link OdmValueLevelData} if non-{@code null} or {@code defaultValue} if {@code null}
     */
    public int getOrderNumberOrElse(
            final int defaultValue,
            final boolean inheritFromSpecification
    ) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // The source's OrElse result becomes the default for the value-level lookup, so the
            // order of precedence is value-level, then source, then defaultValue. For example,
            // with value-level null, source 3 and default 0 the result is 3. With both null it is
            // 0.
            return this.valueLevelVariable.getOrderNumberOrElse(
                    sourceVariable.getOrderNumberOrElse(defaultValue)
            );
        }

        return this.valueLevelVariable.getOrderNumberOrElse(defaultValue);
    }

    /**
     * Returns the original string representation of the order number of this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the original string representation of the order number of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getOrderNumberString(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // Unlike the typed getter, this falls back to the source when the value-level string
            // is blank, not only when it is null. The raw text can therefore come from the source
            // even when the parsed value does not.
            return StringSupport.defaultIfBlank(
                    valueLevelVariable.getOrderNumberString(),
                    sourceVariable.getOrderNumberString()
            );
        }

        return valueLevelVariable.getOrderNumberString();
    }

    /**
     * Returns the text name of this {@link OdmValueLevelData}.
     *
     * @return the text name of this {@link OdmValueLevelData}
     * @see ValueLevelSupport#getValueLevelName(MetadataVersion, OdmVariableModel, Collection)
     */
    @Nullable
    public String getName() {
        return this.name.get();
    }

    /**
     * Returns the description of this {@link OdmValueLevelData}, optionally inheriting missing
     * values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the description of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getDescription(final boolean inheritFromSpecification) {
        // The description is the variable label. A blank value-level label is replaced by the
        // source label, whereas the other plain text properties below fall back only on null.
        if (inheritFromSpecification && Objects.nonNull(sourceVariable)) {
            return StringSupport.defaultIfBlank(
                    valueLevelVariable.getLabel(),
                    sourceVariable.getLabel()
            );
        }

        return valueLevelVariable.getLabel();
    }

    /**
     * Returns the data type of this {@link OdmValueLevelData}, optionally inheriting missing values
     * from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the data type of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getDataType(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(sourceVariable)) {
            // getIfNull replaces only null. An empty value-level data type is kept and hides the
            // source value.
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getDataType(),
                    sourceVariable.getDataType()
            );
        }

        return valueLevelVariable.getDataType();
    }

    /**
     * Returns the length of this {@link OdmValueLevelData}, optionally inheriting missing values
     * from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the length of this {@link OdmValueLevelData}
     */
    @Nullable
    public Integer getLength(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getLength(),
                    sourceVariable.getLength()
            );
        }

        return valueLevelVariable.getLength();
    }

    /**
     * Returns the length of this {@link OdmValueLevelData} if non-{@code null} or {@code
     * defaultValue} if {@code null}, optionally inheriting missing values from the source
     * variable.
     *
     * @param defaultValue             a default value if value is {@code null}
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the length of this {@link OdmValueLevelData} if non-{@code null} or {@code defaultValue} if {@code null}
     */
    public int getLengthOrElse(
            final int defaultValue,
            final boolean inheritFromSpecification
    ) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // The rule is the same as for the order number. With value-level null, source 200 and
            // default 0 the result is 200.
            return this.valueLevelVariable.getLengthOrElse(
                    sourceVariable.getLengthOrElse(defaultValue)
            );
        }

        return this.valueLevelVariable.getLengthOrElse(defaultValue);
    }

    /**
     * Returns the original string representation of the length of this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the original string representation of the length of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getLengthString(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return StringSupport.defaultIfBlank(
                    valueLevelVariable.getLengthString(),
                    sourceVariable.getLengthString()
            );
        }

        return valueLevelVariable.getLengthString();
    }

    /**
     * Returns the significant digits of this {@link OdmValueLevelData}, optionally inheriting
     * missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the significant digits of this {@link OdmValueLevelData}
     */
    @Nullable
    public Integer getSignificantDigits(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getSignificantDigits(),
                    sourceVariable.getSignificantDigits()
            );
        }

        return valueLevelVariable.getSignificantDigits();
    }

    /**
     * Returns the significant digits if non-{@code null} or {@code defaultValue} if {@code null},
     * optionally inheriting missing values from the source variable.
     *
     * @param defaultValue             a default value if value is {@code null}
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the significant digits if non-{@code null} or {@code defaultValue} if {@code null}
     */
    public int getSignificantDigitsOrElse(
            final int defaultValue,
            final boolean inheritFromSpecification
    ) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // The rule is the same as for the order number: value-level first, then source, then
            // defaultValue.
            return this.valueLevelVariable.getSignificantDigitsOrElse(
                    sourceVariable.getSignificantDigitsOrElse(defaultValue)
            );
        }

        return this.valueLevelVariable.getSignificantDigitsOrElse(defaultValue);
    }

    /**
     * Returns the original string representation of the significant digits of this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the original string representation of the significant digits of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getSignificantDigitsString(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return StringSupport.defaultIfBlank(
                    valueLevelVariable.getSignificantDigitsString(),
                    sourceVariable.getSignificantDigitsString()
            );
        }

        return valueLevelVariable.getSignificantDigitsString();
    }

    /**
     * Returns the display format of this {@link OdmValueLevelData}, optionally inheriting missing
     * values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the display format of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getDisplayFormat(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getDisplayFormat(),
                    sourceVariable.getDisplayFormat()
            );
        }

        return valueLevelVariable.getDisplayFormat();
    }

    /**
     * Returns the core status of this {@link OdmValueLevelData}, optionally inheriting missing
     * values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the core status of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getCore(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // Only a null value-level core falls back. Any non-null string, including an empty
            // one, is returned as it is.
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getCore(),
                    sourceVariable.getCore()
            );
        }

        return valueLevelVariable.getCore();
    }

    /**
     * Returns the mandatory status of this {@link OdmValueLevelData}, optionally inheriting missing
     * values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the mandatory status of this {@link OdmValueLevelData}
     */
    @Nullable
    public Boolean isMandatory(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // A value-level Boolean.FALSE is non-null and so overrides a source TRUE. Only a
            // missing value inherits.
            return ObjectUtils.getIfNull(
                    valueLevelVariable.isMandatory(),
                    sourceVariable.isMandatory()
            );
        }

        return valueLevelVariable.isMandatory();
    }

    /**
     * Returns the mandatory status of this {@link OdmValueLevelData} if non-{@code null} or {@code
     * defaultValue} if {@code null}, optionally inheriting missing values from the source
     * variable.
     *
     * @param defaultValue             a default value if value is {@code null}
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the mandatory status of this {@link OdmValueLevelData} if non-{@code null} or {@code defaultValue} if {@code null}
     */
    public boolean isMandatoryOrElse(
            final boolean defaultValue,
            final boolean inheritFromSpecification
    ) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // The order is value-level, then source, then defaultValue. A value-level false is
            // returned even when the source says true.
            return this.valueLevelVariable.isMandatoryOrElse(
                    sourceVariable.isMandatoryOrElse(defaultValue)
            );
        }

        return this.valueLevelVariable.isMandatoryOrElse(defaultValue);
    }

    /**
     * Returns the original string representation of the mandatory status of this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the original string representation of the mandatory status of this {@link
     * OdmValueLevelData}
     */
    @Nullable
    public String getIsMandatoryString(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return StringSupport.defaultIfBlank(
                    valueLevelVariable.getIsMandatoryString(),
                    sourceVariable.getIsMandatoryString()
            );
        }

        return valueLevelVariable.getIsMandatoryString();
    }

    /**
     * Returns the role of this {@link OdmValueLevelData}, optionally inheriting missing values from
     * the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the role of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getRole(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // Only a null value-level role falls back. Any non-null string, including an empty
            // one, is returned as it is.
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getRole(),
                    sourceVariable.getRole()
            );
        }

        return valueLevelVariable.getRole();
    }

    /**
     * Returns the '{@code roleCodeList}' of this {@link OdmValueLevelData}, optionally inheriting
     * missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the '{@code roleCodeList}' of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getRoleCodeListText(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getRoleCodeListText(),
                    sourceVariable.getRoleCodeListText()
            );
        }

        return valueLevelVariable.getRoleCodeListText();
    }

    /**
     * Returns the role code-list of this {@link OdmValueLevelData}, optionally inheriting missing
     * values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the role code-list of this {@link OdmValueLevelData}
     */
    @Nullable
    public CodeListModel getRoleCodeList(final boolean inheritFromSpecification) {
        // The OID may come from the source variable when inheriting. The lookup is skipped when
        // there is no OID, and the factory may still return null for an OID it does not know.
        String codeListOid = this.getRoleCodeListText(inheritFromSpecification);

        return Objects.isNull(codeListOid) ? null : this.factory.getCodeListByOid(codeListOid);
    }

    /**
     * Returns the key sequence of this {@link OdmValueLevelData}, optionally inheriting missing
     * values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the key sequence of this {@link OdmValueLevelData}
     */
    @Nullable
    public Integer getKeySequence(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getKeySequence(),
                    sourceVariable.getKeySequence()
            );
        }

        return valueLevelVariable.getKeySequence();
    }

    /**
     * Returns the key sequence of this {@link OdmValueLevelData} if non-{@code null} or {@code
     * defaultValue} if {@code null}, optionally inheriting missing values from the source
     * variable.
     *
     * @param defaultValue             a default value if value is {@code null}
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the key sequence of this {@link OdmValueLevelData} if non-{@code null} or {@code defaultValue} if {@code null}
     */
    public int getKeySequenceOrElse(
            final int defaultValue,
            final boolean inheritFromSpecification
    ) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // The order is value-level, then source, then defaultValue. With value-level null,
            // source 2 and default 0 the result is 2.
            return this.valueLevelVariable.getKeySequenceOrElse(
                    sourceVariable.getKeySequenceOrElse(defaultValue)
            );
        }

        return this.valueLevelVariable.getKeySequenceOrElse(defaultValue);
    }

    /**
     * Returns the original string representation of the key sequence of this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the original string representation of the key sequence of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getKeySequenceString(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return StringSupport.defaultIfBlank(
                    valueLevelVariable.getKeySequenceString(),
                    sourceVariable.getKeySequenceString()
            );
        }

        return valueLevelVariable.getKeySequenceString();
    }

    /**
     * Returns the '{@code methodOID}' associated with this {@link OdmValueLevelData}, optionally
     * inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the '{@code methodOID}' associated with this {@link OdmValueLevelData}
     */
    @Nullable
    public String getMethodText(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getMethodText(),
                    sourceVariable.getMethodText()
            );
        }

        return valueLevelVariable.getMethodText();
    }

    /**
     * Returns the {@link MethodModel} for the '{@code methodOID}' associated with this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the {@link MethodModel} for the '{@code methodOID}' associated with this {@link OdmValueLevelData}
     */
    @Nullable
    public MethodModel getMethod(final boolean inheritFromSpecification) {
        // The method OID may be inherited from the source variable. The lookup is skipped when
        // there is no OID, and the factory may return null for an unknown OID.
        String methodText = this.getMethodText(inheritFromSpecification);

        return Objects.isNull(methodText) ? null : this.factory.getMethodByOid(methodText);
    }

    /**
     * Returns the '{@code commentText}' associated with this {@link OdmValueLevelData}, optionally
     * inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the '{@code commentText}' associated with this {@link OdmValueLevelData}
     */
    @Nullable
    public String getCommentText(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getCommentText(),
                    sourceVariable.getCommentText()
            );
        }

        return valueLevelVariable.getCommentText();
    }

    /**
     * Returns the {@link CommentModel} for the '{@code commentText}' associated with this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the {@link CommentModel} for the '{@code commentText}' associated with this {@link OdmValueLevelData}
     */
    @Nullable
    public CommentModel getComment(final boolean inheritFromSpecification) {
        // The comment OID may be inherited from the source variable. The lookup is skipped when
        // there is no OID, and the factory may return null for an unknown OID.
        String commentText = this.getCommentText(inheritFromSpecification);

        return Objects.isNull(commentText) ? null : this.factory.getCommentByOid(commentText);
    }

    /**
     * Returns the '{@code codeListOID}' of this {@link OdmValueLevelData}, optionally inheriting
     * missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the '{@code codeListOID}' of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getCodeListText(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.getCodeListText(),
                    sourceVariable.getCodeListText()
            );
        }

        return valueLevelVariable.getCodeListText();
    }

    /**
     * Returns the {@link CodeListModel} of this {@link OdmValueLevelData}, optionally inheriting
     * missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the {@link CodeListModel} of this {@link OdmValueLevelData}
     */
    @Nullable
    public CodeListModel getCodeList(final boolean inheritFromSpecification) {
        // The code-list OID may be inherited from the source variable. The lookup is skipped when
        // there is no OID, and the factory may return null for an unknown OID.
        String codeListOid = this.getCodeListText(inheritFromSpecification);

        return Objects.isNull(codeListOid) ? null : this.factory.getCodeListByOid(codeListOid);
    }

    /**
     * Returns the {@link DictionaryModel} of this {@link OdmValueLevelData}, optionally inheriting
     * missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the {@link DictionaryModel} of this {@link OdmValueLevelData}
     */
    @Nullable
    public DictionaryModel getDictionary(final boolean inheritFromSpecification) {
        // This reads the same OID as getCodeList but looks it up as a dictionary. One OID can
        // therefore yield a code list, a dictionary, or neither, depending on what the factory
        // holds.
        String dictionaryOid = this.getCodeListText(inheritFromSpecification);

        return Objects.isNull(dictionaryOid) ? null : this.factory.getDictionaryByOid(dictionaryOid);
    }


    /**
     * Returns the set of {@link OriginModel}s associated with this {@link OdmValueLevelData}.
     *
     * @return the set of {@link OriginModel}s associated with this {@link OdmValueLevelData}
     */
    @Nonnull
    public Collection<OriginModel> getOrigins() {
        // Origins are never inherited from the source variable, and this method has no inheritance
        // flag.
        return this.valueLevelVariable.getOrigins();
    }

    /**
     * Returns the text of '{@code decode}' variable associated with this {@link
     * OdmValueLevelData}, if any.
     *
     * @return the text of '{@code decode}' variable associated with this {@link OdmValueLevelData}, if any
     */
    @Nullable
    public String getDecodedVariableText() {
        // The decode text is never inherited from the source variable.
        return this.valueLevelVariable.getDecodedVariableText();
    }

    /**
     * Returns the 'hasNoData' status of this {@link OdmValueLevelData}, optionally inheriting
     * missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the 'hasNoData' status of this {@link OdmValueLevelData}
     */
    @Nullable
    public Boolean isHasNoData(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return ObjectUtils.getIfNull(
                    valueLevelVariable.isHasNoData(),
                    sourceVariable.isHasNoData()
            );
        }

        return valueLevelVariable.isHasNoData();
    }

    /**
     * Returns the 'hasNoData' status of this {@link OdmValueLevelData} if non-{@code null} or
     * {@code defaultValue} if {@code null}, optionally inheriting missing values from the source
     * variable.
     *
     * @param defaultValue             a default value if value is {@code null}
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the 'hasNoData' status of this {@link OdmValueLevelData} if non-{@code null} or {@code defaultValue} if {@code null}
     */
    public boolean isHasNoDataOrElse(
            final boolean defaultValue,
            final boolean inheritFromSpecification
    ) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            // The order is value-level, then source, then defaultValue. An explicit value-level
            // false is kept.
            return this.valueLevelVariable.isHasNoDataOrElse(
                    sourceVariable.isHasNoDataOrElse(defaultValue)
            );
        }

        return this.valueLevelVariable.isHasNoDataOrElse(defaultValue);
    }

    /**
     * Returns the original string representation of the 'hasNoData' status of this {@link
     * OdmValueLevelData}, optionally inheriting missing values from the source variable.
     *
     * @param inheritFromSpecification whether to inherit missing values from the source variable
     * @return the original string representation of the 'hasNoData' status of this {@link OdmValueLevelData}
     */
    @Nullable
    public String getIsHasNoDataString(final boolean inheritFromSpecification) {
        if (inheritFromSpecification && Objects.nonNull(this.sourceVariable)) {
            return StringSupport.defaultIfBlank(
                    valueLevelVariable.getIsHasNoDataString(),
                    sourceVariable.getIsHasNoDataString()
            );
        }

        return valueLevelVariable.getIsHasNoDataString();
    }

    /**
     * Returns the '{@link ExpectedCodeListTemplate}' for this variable, if any
     *
     * @return the '{@link ExpectedCodeListTemplate}' for this variable, if any
     */
    @Nullable
    public ExpectedCodeListTemplate getExpectedCodeList() {
        // The lookup receives this whole object, so its result can depend on any of the values
        // above. No caching is done here.
        return this.expectedCodeListLookup.findFor(this);
    }

    @Nonnull
    @Override
    public String toString() {
        // This prints "null" after the prefix when getName returns null.
        return "Value-level metadata: " + this.getName();
    }
}
