/*
 * Builds the search URL the same way as the advanced search: the normalized query plus the
 * study-XML suffix, printed afterwards.
 */
package org.ixrovo.clinicaltrialsminer;

import java.net.MalformedURLException;
import java.net.URL;

public class ExpertSearch extends SearchDetails
{
    public ExpertSearch(String searchString) throws MalformedURLException
    {
        searchURL = new URL(normalizeURL(searchString) + URL_SUFFIX);
        showURL();
    }
}
