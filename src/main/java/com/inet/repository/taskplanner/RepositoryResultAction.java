/*
 * Writes each file result of a task-planner job into a folder of the active repository. The
 * constructor fixes the target folder path and a normalized filename format. handle delegates to
 * store, which, for each container and each FILE result, resolves placeholders in the folder and
 * filename, creates missing folders, creates or overwrites the resource and reports progress.
 * stopRequested sets a flag that store polls between steps, and store then returns without an
 * error. An AccessDeniedException from store is turned into a TaskExecutionException.
 */
package com.inet.repository.taskplanner;

import com.inet.lib.util.EncodingFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.taskplanner.server.api.action.ResultAction;
import com.inet.taskplanner.server.api.action.ResultActionHelper;
import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.error.TaskPlannerCodes;
import com.inet.taskplanner.server.api.job.JobResultContainer;
import com.inet.taskplanner.server.api.result.FileResult;
import com.inet.taskplanner.server.api.result.Result;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.io.InputStream;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The ResultAction implementation that upload job result files to the repository.
 *
 */
public class RepositoryResultAction extends ResultAction
{
    /**
     * Still URL-encoded; store decodes it again for each file.
     */
    private String repoFolder;

    private String filenameFormat;

    /**
     * Volatile, so a stop set from one thread becomes visible to the loop in store running on
     * another.
     */
    private volatile boolean stopped;

    /**
     * Constructor of a {@link ResultAction}.
     *
     * @param repositoryFolder specifies the destination folder in the repository
     * @param filenameFormat the filename format
     */
    public RepositoryResultAction( @Nonnull String repositoryFolder, String filenameFormat )
    {
        this.repoFolder = repositoryFolder;

        // A missing or empty format falls back to the same default the factory offers in its form.
        if( filenameFormat == null || filenameFormat.isEmpty() )
        {
            filenameFormat = "[filename] [date] [time]";
        }
        this.filenameFormat = ResultActionHelper.normalize( filenameFormat );
    }

    @Override
    public void handle( List<JobResultContainer> resultData ) throws TaskExecutionException
    {
        try
        {
            store( resultData );
        }
        catch( AccessDeniedException e )
        {
            // a folder the user may not read or write fails like any folder that can't be written
            throw new TaskExecutionException( e, TaskPlannerCodes.FileCannotBeWritten );
        }
    }

    /**
     * Store the file results in the repository folder.
     * @param resultData the results of the job
     * @throws TaskExecutionException if a file can't be written
     */
    private void store( List<JobResultContainer> resultData ) throws TaskExecutionException
    {
        // Progress starts at 0 on every run, so a rerun does not keep the previous value.
        setProgress( 0 );
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        if( repository == null )
        {
            // A missing repository is reported with the same code as an unwritable file.
            throw new TaskExecutionException( new RuntimeException( "No active repository." ), TaskPlannerCodes.FileCannotBeWritten );
        }
        ResultActionHelper helper = new ResultActionHelper();

        // Progress is split evenly among the containers, and each container's share is split among
        // its files.
        for( int i = 0; i < resultData.size(); i++ )
        {
            // the end of this container's share, reported even when it has no file results
            int progress = 100 * ( i + 1 ) / resultData.size();
            JobResultContainer container = resultData.get( i );

            // process file flavor
            List<Result> results = container.getResults( ResultFlavor.FILE );
            // A container without file results skips this loop, and only its end-of-share progress
            // is reported.
            for( int j = 0; j < results.size(); j++ )
            {
                if( stopped )
                {
                    return;
                }
                Result result = results.get( j );

                // Results of the FILE flavor are cast to FileResult for the name and content.
                String filename = ( (FileResult)result ).getFileName();

                //decode path
                String decodedFolder = EncodingFunctions.decodeUrlPath( repoFolder );

                // The resolved filename may contain "/" and is split into subfolders and a final
                // name below.
                String targetFilename =
                        helper.resolveFilenamePlaceholder( filename, filenameFormat, container.getMetaProperties() );
                String targetFoldername = helper.resolvePlaceholder( filename, decodedFolder );
                CCFolder targetFolder = repository.getFolder( targetFoldername );
                // A missing target folder is built from the root one path segment at a time,
                // reusing segments that already exist and skipping empty ones (leading "/").
                if( targetFolder == null )
                {
                    targetFolder = repository.getRoot();
                    for( String folder : targetFoldername.split( "/" ) )
                    {
                        if( stopped )
                        {
                            return;
                        }
                        if( folder.isEmpty() )
                        {
                            continue;
                        }
                        CCFolder newFolder = targetFolder.getFolder( folder );
                        if( newFolder == null )
                        {
                            newFolder = targetFolder.createFolder( folder );
                        }
                        targetFolder = newFolder;
                    }
                }
                // A null folder becomes a FileCannotBeWritten error before any resource is looked
                // up.
                if( targetFolder == null )
                {
                    throw new TaskExecutionException( new RuntimeException( "Folder could not be found or created." ), TaskPlannerCodes.FileCannotBeWritten );
                }

                // Every segment but the last is a subfolder below the target folder, created if
                // absent. Example: "sub/a.pdf" splits into ["sub", "a.pdf"], so "sub" is found or
                // created and "a.pdf" is the resource name.
                String[] split = targetFilename.split( "/" );
                for( int k = 0; k < split.length - 1; k++ )
                {
                    if( stopped )
                    {
                        return;
                    }
                    String folder = split[ k ];
                    if( folder.isEmpty() )
                    {
                        continue;
                    }
                    CCFolder newFolder = targetFolder.getFolder( folder );
                    if( newFolder == null )
                    {
                        newFolder = targetFolder.createFolder( folder );
                    }
                    targetFolder = newFolder;
                }

                targetFilename = split[ split.length - 1 ];

                if( stopped )
                {
                    return;
                }

                // An existing resource is reused, so setData replaces its content.
                CCResource file = targetFolder.getResource( targetFilename );
                if( file == null )
                {
                    file = targetFolder.createResource( targetFilename );
                }
                if( file == null )
                {
                    throw new TaskExecutionException( new RuntimeException( "File could not be created." ), TaskPlannerCodes.FileCannotBeWritten );
                }
                try
                {
                    if( stopped )
                    {
                        return;
                    }
                    // try-with-resources closes the content stream after writing. The surrounding
                    // catch turns any failure while opening, writing or closing it into
                    // FileCannotBeWritten.
                    try (InputStream fileStream = ( (FileResult)result ).getFileContent())
                    {
                        if( !file.setData( fileStream ) )
                        {
                            throw new TaskExecutionException( new RuntimeException( "File could not be written." ), TaskPlannerCodes.FileCannotBeWritten );
                        }
                    }
                }
                catch( Exception e )
                {
                    throw new TaskExecutionException( e, TaskPlannerCodes.FileCannotBeWritten );
                }
                // Example: with 4 containers at i = 1, progress is 50. With 2 files in that
                // container, 37 is reported after the first file and 50 after the second.
                setProgress( 100 * i / resultData.size() + ( 100 * ( j + 1 ) ) / ( resultData.size() * results.size() ) );
            }
            // Sets the container's end share even when it had no file results.
            setProgress( progress );
        }

        // Reached only when no stop was seen; an early return leaves the last reported progress in
        // place.
        setProgress( 100 );
    }

    @Override
    public void stopRequested()
    {
        // Does not interrupt a write in progress; store notices the flag at its next check.
        stopped = true;
    }

}
