/* Stand-in for the host server (task planner): the tasks, kept in memory. */
package com.inet.taskplanner.server.api;

import com.inet.id.GUID;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the tasks by id, in memory.
 */
public class TaskPlanner
{
    private static final TaskPlanner INSTANCE = new TaskPlanner();

    private final Map<GUID, TaskDefinition> tasks = new LinkedHashMap<>();

    /**
     * @return the task planner
     */
    public static TaskPlanner getInstance()
    {
        return INSTANCE;
    }

    /**
     * Adds a task.
     * @param task the task
     * @return the id of the new task
     */
    public synchronized GUID addTask( TaskDefinition task )
    {
        GUID id = new GUID();
        tasks.put( id, task );
        return id;
    }

    /**
     * @return the ids of all tasks
     */
    public synchronized List<GUID> getAllTaskIDs()
    {
        return new ArrayList<>( tasks.keySet() );
    }

    /**
     * @param id the id of a task
     * @return the task, or null if there is none with that id
     */
    public synchronized TaskDefinition getTaskDefinition( GUID id )
    {
        return tasks.get( id );
    }

    /**
     * Replaces the stored task.
     * @param id the id of an existing task
     * @param task the new settings
     */
    public synchronized void updateTask( GUID id, TaskDefinition task )
    {
        if( !tasks.containsKey( id ) )
        {
            throw new IllegalArgumentException( "No task with id " + id );
        }
        tasks.put( id, task );
    }
}
