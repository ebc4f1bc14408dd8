/* Stand-in for the host server (task planner): the results of one job run. */
package com.inet.taskplanner.server.api.job;

import com.inet.taskplanner.server.api.result.Result;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The results of one job run and the job's meta properties (usable as placeholders).
 */
public class JobResultContainer
{
    private final List<Result> results;

    private final Map<String, String> metaProperties;

    /**
     * @param results the results of the job
     * @param metaProperties the meta properties of the job
     */
    public JobResultContainer( List<Result> results, Map<String, String> metaProperties )
    {
        this.results = results;
        this.metaProperties = metaProperties;
    }

    /**
     * @param flavor the kind of results wanted
     * @return the results of that kind, in order
     */
    public List<Result> getResults( ResultFlavor flavor )
    {
        List<Result> list = new ArrayList<>();
        for( Result result : results )
        {
            if( result.getFlavor() == flavor )
            {
                list.add( result );
            }
        }
        return list;
    }

    /**
     * @return the meta properties of the job
     */
    public Map<String, String> getMetaProperties()
    {
        return metaProperties;
    }
}
