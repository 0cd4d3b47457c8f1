package net.sollatro.define.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Utility class for working with key variables on Item Groups.
 * <p>
 * Supports both traditional variables (variables flagged with a key sequence within
 * an Item Group) as well as supplemental variables - variables referenced from
 * SUPPQUAL Item Groups.
 */
public final class KeyVariableUtils
{
    private static final String QNAM_VARIABLE = "QNAM";
    private static final String QVAL_VARIABLE = "QVAL";
    private static final String EQ_COMPARATOR = "EQ";

    private KeyVariableUtils()
    {
    }

    /**
     * Returns dataset and supplemental keys together, in KeyVariable.COMPARATOR order.
     */
    public static List<Item> getKeyVariableItems(Study study, ItemGroup itemGroup)
    {
        return getSortedKeyVariables(study, itemGroup)
            .map(KeyVariable::getItem)
            .collect(Collectors.toList());
    }

    public static String getKeyVariablesText(final Study study, final ItemGroup itemGroup)
    {
        String keyVariablesText = getSortedKeyVariables(study, itemGroup)
            .map(KeyVariable::getVariableName)
            .collect(Collectors.joining(", "));
        // An ItemGroup with no key variables yields null rather than an empty string.
        return StringUtils.defaultIfEmpty(keyVariablesText, null);
    }

    public static List<String> parseKeyVariables(String keys)
    {
        if (StringUtils.isBlank(keys)) return Collections.emptyList();

        // Example: " studyid, ,usubjid " gives [STUDYID, USUBJID]; blank entries are dropped and
        // every key is uppercased.
        return Arrays.stream(StringUtils.split(keys, ','))
                     .map(StringUtils::trimToNull)
                     .filter(Objects::nonNull)
                     .map(StringUtils::upperCase)
                     .collect(Collectors.toList());
    }

    /**
     * <p>
     * The items belonging to the related Define study are ordered by their key sequence
     * but the keys as returned here are not.  Consumers of this should do their own sorting
     * if they rely on the ordering.
     * </p>
     * <p>
     * The ordering of the keys in the comma separated String parameter is honored
     * which can possibly return keys in a different order then what is there
     * in the Define.  If the caller wants to preserve the order of those keys in the Define
     * then they should use {@link #getKeyVariableItems(Study, ItemGroup)}.
     * </p>
     * @param study The Study with these keys.
     * @param itemGroup The ItemGroup that is searched for Variable matches.
     * @param keys A comma separated list of key variables. There is no valdation of
     *             these keys.
     * @return A List of the Items associated with the Key Variables that are defined in the Define XML.
     *         Returns an empty List if no Items are found.
     */
    public static List<Item> getKeyVariables(Study study, ItemGroup itemGroup, String keys)
    {
        final List<String> keyVariablesOids = parseKeyVariables(keys);

        final List<Item> keyVariables = new ArrayList<>();

        // Keys with no matching item are dropped silently; a key listed twice adds its item twice.
        for (final String key : keyVariablesOids) {
            final Item keySequenceItem = getKeyVariable(study, itemGroup, key);
            if(keySequenceItem != null) {
                keyVariables.add(keySequenceItem);
            }
        }
        return keyVariables;
    }

    private static Item getKeyVariable(final Study study, final ItemGroup itemGroup, String key)
    {
        /*
         Entries that have "QNAM.<QNAM variable name>" are supplemental variables
         that are stored as codelists.  We need to fetch these items from their
         own itemGroup entirely.
        */
        if (key.startsWith("QNAM.")) {

            // The rest of the key must equal the range-check value exactly, and parseKeyVariables
            // has uppercased it, so only uppercase values match.
            key = Strings.CS.removeStart(key, "QNAM.");

            // Supplemental item groups have no supplemental item group of their own.
            if (itemGroup.isSuppqual()) return null;

            final ItemGroup suppIg = study.getItemGroup(itemGroup.getSuppName());
            if (suppIg == null) return null;

            final Item itemQVAL = suppIg.getItem(QVAL_VARIABLE);
            if (itemQVAL == null) return null;

            ValueList valueList = study.getValueList(itemQVAL.getValueListOid());
            if (valueList == null) return null;

            // The first item in the value list that matches the key is returned.
            for (final Item item : valueList.getItems()) {
                final String whereClauseOid = item.getWhereClauseOid();

                WhereClause whereClause = study.getWhereClause(whereClauseOid);
                if (whereClause == null) continue;

                List<RangeCheck> rangeChecks = whereClause.getRangeChecks();

                if (rangeChecks.size() != 1) continue;

                RangeCheck rangeCheck = rangeChecks.get(0);

                // The checked item is looked up across the study by "<ItemGroupOID>.<ItemOID>".
                Item checkItem = study.getItemByOID(rangeCheck.getItemGroupOid() + "." + rangeCheck.getItemOid());
                if (checkItem == null) continue;

                if (!QNAM_VARIABLE.equals(checkItem.getName())) continue;

                if (!EQ_COMPARATOR.equals(rangeCheck.getComparator())) continue;

                if(rangeCheck.getValues().size() == 1) {
                    if(key.equals(rangeCheck.getValues().stream().findFirst().orElse(null))) {
                        return item;
                    }
                }
            }
        } else {
            // Plain keys are matched by item name within this group only.
            return itemGroup.getItem(key);
        }

        return null;
    }

    private static Stream<KeyVariable> getSortedKeyVariables(Study study, ItemGroup itemGroup) {
        return getKeyVariables(study, itemGroup).sorted(KeyVariable.COMPARATOR);
    }

    private static Stream<KeyVariable> getKeyVariables(final Study defineStudy, final ItemGroup itemGroup)
    {
        return Stream.concat(getDatasetKeyVariables(itemGroup),
                             getSupplementalKeyVariables(defineStudy, itemGroup));
    }

    private static Stream<KeyVariable> getDatasetKeyVariables(final ItemGroup itemGroup)
    {
        // Only items carrying a key sequence count as keys; their name is used as is.
        return itemGroup.getItems().stream()
            .filter(i -> i.getKeySequence() != null)
            .map(i -> new KeyVariable(i, i.getName(), false));
    }

    private static Stream<KeyVariable> getSupplementalKeyVariables(final Study defineStudy, final ItemGroup itemGroup)
    {
        final String suppDatasetName = itemGroup.getSuppName();
        // A group whose name equals its own supplemental name gets no supplemental keys, so a SUPP
        // group never reads itself.
        final ItemGroup suppItemGroup = Strings.CS.equals(itemGroup.getName(), suppDatasetName) ? null
            : defineStudy.getItemGroup(suppDatasetName);
        if (suppItemGroup == null) {
            return Stream.empty();
        }

        final Item qval = suppItemGroup.getItem(QVAL_VARIABLE);
        if (qval == null) {
            return Stream.empty();
        }

        // Avoids calling getValueList with a null OID.
        final ValueList valueList = qval.getValueListOid() == null ? null : defineStudy.getValueList(qval.getValueListOid());
        if (valueList == null) {
            return Stream.empty();
        }

        return getKeyVariables(defineStudy, suppItemGroup, valueList);
    }

    private static Stream<KeyVariable> getKeyVariables(final Study defineStudy, final ItemGroup suppItemGroup, final ValueList valueList)
    {
        return valueList.getItems().stream()
            .map(i -> getKeyVariable(defineStudy, suppItemGroup, i))
            .filter(Objects::nonNull);
    }

    private static KeyVariable getKeyVariable(final Study defineStudy, final ItemGroup suppItemGroup, final Item item)
    {
        final Integer keySequence = item.getKeySequence();
        final String whereClauseOid = item.getWhereClauseOid();
        // A value-list item counts as a key only if it has a key sequence and a where clause
        // holding exactly one EQ range check, with one value, on the QNAM variable.
        if (keySequence == null || whereClauseOid == null) {
            return null;
        }

        final WhereClause whereClause = defineStudy.getWhereClause(whereClauseOid);
        if (whereClause == null || whereClause.getRangeChecks().size() != 1) {
            return null;
        }

        final RangeCheck check = whereClause.getRangeCheck(0);
        if (!Strings.CS.equals(check.getComparator(), EQ_COMPARATOR) ||
            check.getValues().size() != 1) {
            return null;
        }

        // The QNAM item is resolved within the supplemental group by item OID alone.
        final Item comparedItem = suppItemGroup.getItem(check.getItemOid());
        if (comparedItem == null || !Strings.CS.equals(comparedItem.getName(), QNAM_VARIABLE)) {
            return null;
        }

        final String value = check.getValue();
        // Name is "QNAM." plus the checked value, e.g. QNAM.AESOD, the same form the keys string
        // uses.
        return new KeyVariable(item, QNAM_VARIABLE + "." + value, true);
    }

    /**
     * Represents a key variable - either a regular key variable (existing item on
     * the dataset), or supplemental qualifiers (i.e. QVAL entries in the primary
     * SUPPQUAL result table - i.e. QNAM.TIMING).
     * <p>
     * Some consideration is required as to how this should be implemented or exposed
     * to the user.  Supplemental variables, by virtue of their qualified naming,
     * can make a table very wide if, as in some cases, there are many unique QVAL/QNAM
     * values.  This can be hard for readers of the table to navigate.
     * <p>
     * An example output with many key variables:
     * <pre>
     {@code
     STUDYID (1), DOMAIN (2), USUBJID (3),
     AESEQ (4), QNAM.AESCONG (5), QNAM.AESDISAB (6),
     QNAM.AESDTH (7), QNAM.AESHOSP (8), QNAM.AESLIFE (9),
     QNAM.AESCONTE (10), QNAM.AESMIE (11), AESPID (12),
     QNAM.AESOD (13), AESSPID (14), QNAM.AESOVRTC (15),
     QNAM.AESTDTC (16), QNAM.AESTERM (17), QNAM.AETRTEM (18),
     AETERM (19)
     }
     </pre>
     */
    private static final class KeyVariable
    {
        private final Item item;
        private final String variableName;
        private final boolean isSupplemental;
        /**
         * Orders by key sequence; on a tie, dataset variables come before supplemental ones
         * because false sorts first, then by numeric Order with blank or non-numeric values last,
         * then by name.
         */
        private static final Comparator<KeyVariable> COMPARATOR =
            Comparator.comparing(KeyVariable::getSequence)
                .thenComparing(KeyVariable::isSupplemental)
                .thenComparing(KeyVariable::tryGetInteger, Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
                .thenComparing(KeyVariable::getVariableName, Comparator.nullsLast(Comparator.<String>naturalOrder()));

        /**
         * Returns null for a blank or non-numeric order, so such variables sort after numbered
         * ones.
         */
        private static Integer tryGetInteger(KeyVariable variable)
        {
            String order = variable.getItem().getOrder();
            if (StringUtils.isBlank(order)) {
                return null;
            }

            try {
                return Integer.parseInt(order);
            } catch (NumberFormatException exception) {
                // ignore
                return null;
            }
        }

        public KeyVariable(Item item, String variableName, boolean isSupplemental)
        {
            this.item = item;
            this.variableName = variableName;
            this.isSupplemental = isSupplemental;
        }

        public Item getItem()
        {
            return item;
        }

        public String getVariableName()
        {
            return variableName;
        }

        public boolean isSupplemental()
        {
            return isSupplemental;
        }

        /**
         * Unboxes without a null check; both creation paths only build a KeyVariable whose item
         * has a key sequence.
         */
        public int getSequence()
        {
            return item.getKeySequence();
        }
    }
}
