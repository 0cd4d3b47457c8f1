/*
 * Holds one outcome measure of a study as five strings fixed at construction: the owning study id,
 * its type, the measure, its time frame and a description. Callers read them back through plain
 * getters and cannot change them.
 */
package org.ixrovo.clinicaltrialsminer;

/**
 * One primary or secondary outcome measure of a study.
 */
public class OutcomeMeasure
{

//--Fields----------------------------------------------------------------------

    private final String studyId;
    private final String type;
    private final String measure;
    private final String timeFrame;
    private final String description;

//--Constructors----------------------------------------------------------------

    public OutcomeMeasure(String studyId, String type, String measure, String timeFrame, String description)
    {
        // Values are stored as given, without checks, so any of them may be null and its getter
        // then returns null.
        this.studyId = studyId;
        this.type = type;
        this.measure = measure;
        this.timeFrame = timeFrame;
        this.description = description;
    }

//--Get/Set methods-------------------------------------------------------------

    public String getStudyId()
    {
        return studyId;
    }

    public String getType()
    {
        return type;
    }

    public String getMeasure()
    {
        return measure;
    }

    public String getTimeFrame()
    {
        return timeFrame;
    }

    public String getDescription()
    {
        return description;
    }
}
