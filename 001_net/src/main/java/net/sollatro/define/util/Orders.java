/*
 * Supplies Comparator constants for sorting Define model objects, mostly by OID or name with an
 * English Collator that ignores case, and a few by a numeric order attribute. String keys pass
 * through defaultStringFunction, so a null key becomes an empty string and sorts before any
 * non-empty one. Numeric keys pass through toIntOrNull, so a blank order becomes null and sorts
 * last. Item groups get their own nested class, which ranks them by a fixed category table before
 * falling back to their name.
 */
package net.sollatro.define.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Comment;
import net.sollatro.define.models.Dictionary;
import net.sollatro.define.models.Document;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Method;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Standard;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;
import net.sollatro.define.models.arm.AnalysisDataset;
import net.sollatro.define.models.arm.AnalysisResult;
import net.sollatro.define.models.arm.ResultDisplay;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Collection comparators for standard model objects.
 */
public class Orders
{
    public static class ItemGroups
    {
        /**
         * Orders item groups by their SDTM class, then by name.
         * Classes not in this list are sorted after the known classes.
         */
        public static final Comparator<ItemGroup> SDTM = new Comparator<ItemGroup>()
        {
            // Keys are lower-case because compareItemGroup lower-cases each category before the
            // lookup; a lower number sorts earlier.
            private final Map<String, Integer> classes = new HashMap<>();

            {
                classes.put("trial design", 1);
                classes.put("special purpose", 2);
                classes.put("interventions", 3);
                classes.put("events", 4);
                classes.put("findings", 5);
                classes.put("findings about", 6);
                classes.put("relationship", 7);
            }

            @Override
            public int compare(ItemGroup lhs, ItemGroup rhs)
            {
                return compareItemGroup(lhs, rhs, classes);
            }
        };

        /**
         * Ranks item groups by ADaM class with the same rules as SDTM, using this table instead.
         */
        public static final Comparator<ItemGroup> ADAM = new Comparator<ItemGroup>()
        {
            private final Map<String, Integer> classes = new HashMap<>();

            {
                classes.put("subject level analysis dataset", 1);
                classes.put("adverse events analysis dataset", 2);
                classes.put("basic data structure", 3);
                classes.put("adam other", 4);
            }

            @Override
            public int compare(ItemGroup lhs, ItemGroup rhs)
            {
                return compareItemGroup(lhs, rhs, classes);
            }
        };

        /**
         * Known categories sort by rank, with ties broken by name ignoring case; two unknown
         * categories fall back to OTHER; a known category always precedes an unknown one. A null
         * category lower-cases to null and counts as unknown.
         */
        private static int compareItemGroup(ItemGroup lhs, ItemGroup rhs, Map<String, Integer> classes)
        {
            Integer lhsGroup = classes.get(StringUtils.lowerCase(lhs.getCategory()));
            Integer rhsGroup = classes.get(StringUtils.lowerCase(rhs.getCategory()));

            if(lhsGroup != null && rhsGroup != null) {
                if(lhsGroup.equals(rhsGroup)) {
                    return Strings.CI.compare(lhs.getName(), rhs.getName());
                } else {
                    // Ranks are small positive numbers, so the difference cannot overflow; for
                    // example "Events" (4) against "Findings" (5) gives -1.
                    return lhsGroup - rhsGroup;
                }
            } else if(lhsGroup == null && rhsGroup == null) {
                return OTHER.compare(lhs, rhs);
            } else {
                // Exactly one side is known here: if lhs is unknown it goes after rhs, otherwise
                // before.
                return lhsGroup == null ? 1 : -1;
            }
        }

        public static final Comparator<ItemGroup> OTHER = Comparator.comparing(defaultStringFunction(ItemGroup::getName), caseInsensitive());
    }

    /**
     * Sorts by numeric order with blank orders last, then by name; orders "2" and "2.7" both read
     * as 2, so the name decides between them.
     */
    public static final Comparator<Item> ITEM = Comparator.<Item>nullsLast(Comparator.comparing(i -> toIntOrNull(i.getOrder()), Comparator.nullsLast(Comparator.naturalOrder())))
        .thenComparing(defaultStringFunction(Item::getName), caseInsensitive());

    public static final Comparator<Comment> COMMENTS = Comparator.comparing(defaultStringFunction(Comment::getOid), caseInsensitive());

    public static final Comparator<Standard> STANDARDS = Comparator.comparing(defaultStringFunction(Standard::getOid), caseInsensitive());

    public static final Comparator<WhereClause> WHERE_CLAUSES = Comparator.comparing(defaultStringFunction(WhereClause::getOid), Comparator.nullsLast(caseInsensitive()));

    /**
     * Ties on item group and item fall through to the checked value.
     */
    public static final Comparator<RangeCheck> RANGE_CHECKS = Comparator.comparing(defaultStringFunction(RangeCheck::getItemGroupOid), caseInsensitive())
        .thenComparing(defaultStringFunction(RangeCheck::getItemOid), caseInsensitive())
        .thenComparing(defaultStringFunction(RangeCheck::getValue), caseInsensitive());

    public static final Comparator<CodeList> CODELISTS = Comparator.comparing(defaultStringFunction(CodeList::getOid), caseInsensitive());

    public static final Comparator<CodeListItem> CODELISTITEM = Comparator.<CodeListItem>nullsLast(Comparator.comparing(i -> toIntOrNull(i.getOrder()), Comparator.nullsLast(Comparator.naturalOrder())))
        .thenComparing(defaultStringFunction(CodeListItem::getCodedValue), caseInsensitive());

    public static final Comparator<Dictionary> DICTIONARIES = Comparator.comparing(defaultStringFunction(Dictionary::getOid), caseInsensitive());

    public static final Comparator<Method> METHODS = Comparator.comparing(defaultStringFunction(Method::getOid), caseInsensitive());

    public static final Comparator<Document> DOCUMENTS = Comparator.comparing(defaultStringFunction(Document::getOid), caseInsensitive());

    public static final Comparator<ResultDisplay> RESULT_DISPLAYS = Comparator.comparing(defaultStringFunction(ResultDisplay::getOID), Comparator.nullsLast(caseInsensitive()));

    public static final Comparator<ValueList> VALUELISTS = Comparator.comparing(defaultStringFunction(ValueList::getSourceItemGroupName), Comparator.nullsLast(caseInsensitive()))
        .thenComparing(defaultStringFunction(ValueList::getSourceItemName), Comparator.nullsLast(caseInsensitive()));

    /**
     * Compares only the order, so items with equal or blank orders compare as equal and a stable
     * sort keeps their input order.
     */
    public static final Comparator<Item> VALUE_LEVEL_ITEM = Comparator.comparing(i -> toIntOrNull(i.getOrder()), Comparator.nullsLast(Comparator.naturalOrder()));

    public static final Comparator<AnalysisResult> ANALYSIS_RESULTS = Comparator.comparing(defaultStringFunction(AnalysisResult::getOid), Comparator.nullsLast(caseInsensitive()));

    public static final Comparator<AnalysisDataset> ANALYSIS_DATASETS = Comparator.comparing(defaultStringFunction(d -> d.getItemGroup().getName()), Comparator.nullsLast(caseInsensitive()));

    /**
     * Returns a new English Collator at PRIMARY strength, which treats letters that differ only in
     * case or accent as equal, so "define" and "Define" compare as 0.
     */
    private static Collator caseInsensitive()
    {
        Collator collator = Collator.getInstance(Locale.ENGLISH);
        collator.setStrength(Collator.PRIMARY);

        return collator;
    }

    /**
     * Trims the text, so null or blank yields null; otherwise NumberUtils.createNumber parses it
     * and the int part is kept, e.g. " 12 " gives 12 and "3.9" gives 3. Text that createNumber
     * cannot parse throws NumberFormatException rather than yielding null.
     */
    private static Integer toIntOrNull(String numberString)
    {
        Number number = NumberUtils.createNumber(StringUtils.trimToNull(numberString));
        return number == null ? null : number.intValue();
    }

    /**
     * Wraps a getter so a null result becomes "", keeping the string comparators from seeing null.
     */
    private static <T> Function<T, String> defaultStringFunction(Function<T, String> fn)
    {
        return t -> StringUtils.defaultString(fn.apply(t));
    }
}
