package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Represents a resolver for alternate datasets. An alternate dataset represents
 * one or more datasets that can be used to find a value that cannot be found in
 * the primary dataset. In practical terms, an alternate dataset may be something
 * like the Demographics (DM) domain, which contains subject-level values.
 */
@FunctionalInterface
public interface AlternateDatasetResolver {

    /**
     * Returns the alternate datasets.
     *
     * @return A collection of alternate dataset names.
     */
    @Nonnull
    Collection<String> getAlternateDatasets();

    /**
     * Converts the specified list of dataset names into a string suitable for
     * end-user consumption. For example, a dataset list of {AE, DOES, ERRORS}
     * would be converted to "AE, DOES, or ERRORS". The resulting string will
     * maintain the same ordering as the input list. An empty input list results
     * in an empty string.
     *
     * @param datasetNames A list of dataset names.
     * @return A presentable version of the collection of dataset names.
     */
    @Nonnull
    static String joinDatasetNames(@Nonnull Collection<String> datasetNames) {
        // An empty collection yields "" and a single name is returned unchanged, so " or " only
        // appears with two or more names.
        if (datasetNames.size() <= 1) {
            return datasetNames.stream().findFirst().orElse("");
        }

        // All names but the last are joined by ", ". A trailing comma is added only for three or
        // more names, so {AE, DM} gives "AE or DM" and {AE, DOES, ERRORS} gives "AE, DOES, or
        // ERRORS".
        String leadJoined = datasetNames.stream()
                .limit(datasetNames.size() - 1)
                .collect(Collectors.joining(", ", "", datasetNames.size() == 2 ? "" : ","));
        // The last name is picked by position in the collection's own iteration order, so an
        // unordered collection gives an unpredictable order.
        String last = datasetNames.stream()
                .skip(datasetNames.size() - 1)
                .findFirst()
                .orElse("");
        return leadJoined + " or " + last;
    }

    /**
     * Converts the dataset names from the provided context into a string
     * suitable for end-user consumption. More information is available in the
     * {@link #joinDatasetNames(Collection)} method.
     *
     * @param context A search context.
     * @return A presentable version of the dataset names in the search context.
     */
    @Nonnull
    static String joinDatasetNames(@Nonnull ResolveContext context) {
        // The order is primary, then supplemental, then alternative. A name present in more than
        // one of these lists is repeated.
        List<String> datasetNames = new ArrayList<>();
        datasetNames.add(context.getPrimaryDatasetName());
        datasetNames.addAll(context.getSupplementalDatasetNames());
        datasetNames.addAll(context.getAlternativeDatasetNames());
        return joinDatasetNames(datasetNames);
    }

}
