/*
 * Holds a search URL that subclasses build, plus shared URL fragments and phase codes. Subclasses
 * must set searchURL before calling showURL, which prints the URL after a label padded to 23
 * characters.
 */
package org.ixrovo.clinicaltrialsminer;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class SearchDetails
{

//--Fields----------------------------------------------------------------------

    protected URL searchURL;

//--Constants-------------------------------------------------------------------
    
    public static final int PHASE_0_CODE = 4;
    public static final int PHASE_1_CODE = 0;
    public static final int PHASE_2_CODE = 1;
    public static final int PHASE_3_CODE = 2;
    public static final int PHASE_4_CODE = 3;
    
    public static final String URL_SUFFIX = "&studyxml=true";
    public static final String URL_SUFFIX2 = "&resultsxml=true";
    public static final String URL_SUFFIX3 = "&displayxml=true";
    public static final String LEFT_BRACKET_CODE  = "%5B";
    public static final String RIGHT_BRACKET_CODE  = "%5D";
    public static final String DOUBLE_QUOTE_CODE  = "%22";    
    public static final String AMPERSAND = "&amp;";
    public static final String SPACE_CODE = "+";
    public static final String APOSTROPHE = "%27";
    
//--Public methods--------------------------------------------------------------

    public URL getSearchURL()
    {
        return searchURL;
    }

    /**
     * For example, "  heart   failure\n" is trimmed to "heart   failure" (trim also strips the
     * trailing newline), and the run of spaces collapses to one, giving "heart+failure". Newlines
     * inside the text are removed with no separator, so "a\nb" becomes "ab", and tabs are left as
     * they are. A null string throws NullPointerException.
     */
    public String normalizeURL(String searchString)
    {
        //remove any leading and trailing spaces from the search string and replace spaces with +
        return searchString.trim().replaceAll(" +", " ").replace(" ", SPACE_CODE).replace("\n", "");
    }

    public void showURL()
    {
         System.out.println(StringUtils.rightPad("CT.gov URL: ", 23) + searchURL.toString());
    }

}
