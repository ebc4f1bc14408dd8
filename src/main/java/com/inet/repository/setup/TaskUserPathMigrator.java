package com.inet.repository.setup;

import com.inet.id.GUID;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.taskplanner.server.api.TaskDefinition;
import com.inet.taskplanner.server.api.TaskPlanner;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.job.JobDefinition;
import com.inet.taskplanner.server.internalapi.TaskPlannerForUsers;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rewrites repository folder paths stored in planner tasks from the user display name form to the
 * user ID form. Only "result.repository" actions and "report" jobs are changed.
 */
public class TaskUserPathMigrator {

    public void migrateTasks() throws Exception {
        TaskPlannerForUsers.getInstance().reloadAll();
        TaskPlanner taskPlanner = TaskPlanner.getInstance();
        List<GUID> allTaskIDs = taskPlanner.getAllTaskIDs();
        if (allTaskIDs.isEmpty()) {
            return;
        }

        for (GUID taskId : allTaskIDs) {
            TaskDefinition taskDefinition = taskPlanner.getTaskDefinition(taskId);
            if (taskDefinition == null) {
                continue;
            }

            for (ResultActionDefinition resultActionDefinition : taskDefinition.getResultActions()) {
                if (resultActionDefinition.getExtensionName()
                                          .equalsIgnoreCase("result.repository")) {
                    migrateResultActionDefinition(resultActionDefinition);
                }
            }

            for (JobDefinition jobDefinition : taskDefinition.getJobs()) {
                if (jobDefinition.getExtensionName()
                                 .equalsIgnoreCase("report")) {
                    migrateJobDefinition(jobDefinition);
                }
            }

            // Every task that could be read is written back, even when no path in it changed.
            taskPlanner.updateTask(taskId, taskDefinition);
        }
    }

    /**
     * Replaces the path of the repository management directory in the report action if necessary.
     *
     * @param jobDefinition the job definition of the report action.
     */
    private void migrateJobDefinition(JobDefinition jobDefinition) {
        String reportPaths = jobDefinition.getProperty("reports");
        // Paths without "/users/" cannot hold a user folder, so the loop over all user accounts is
        // skipped for them.
        if (reportPaths != null && reportPaths.contains("/users/")) {
            jobDefinition.setProperty("reports", replaceUserFolderPaths(reportPaths));
        }
    }

    /**
     * Replaces the path of the repository management directory in the result action if necessary.
     *
     * @param actionDef a result actions definition
     */
    private void migrateResultActionDefinition(ResultActionDefinition actionDef) {
        String currentFolderPath = actionDef.getProperty("repofolder");
        if (currentFolderPath != null && currentFolderPath.contains("/users/")) {
            actionDef.setProperty("repofolder", replaceUserFolderPaths(currentFolderPath));
        }
    }

    /**
     * Replaces the user names in the path by the user id.
     *
     * @param path the path of a repository folder (e.g. /repository).
     * @return all path where the user names have replaced by the matching user id.
     */
    private String replaceUserFolderPaths(String path) {
        Iterator<GUID> userIterator = UserManager.getInstance().getIteratorOverUserAccountIDs();
        while (userIterator.hasNext()) {
            GUID userID = userIterator.next();
            UserAccount user = UserManager.getInstance().getUserAccount(userID);
            if (user != null) {
                String userIDString = user.getID().toString();
                // Backslashes in a display name become slashes. The trailing slash keeps
                // "/users/ann/" from matching inside "/users/anna/".
                String userPathOld = "/users/" + user.getDisplayName().replace('\\', '/') + "/";
                if (path.toLowerCase().contains(userPathOld.toLowerCase())) {
                    // For an ID string starting with "k3x", the new path is "/users/_k3x/<full
                    // id>/". The ID string must have at least three characters.
                    String userPathNew = "/users/_" + userIDString.substring(0, 3) + "/" + userIDString + "/";
                    RepositoryServerPlugin.LOGGER
                            .info(String.format("[Migrate Username to ID] Replace user path %s  with %s", userPathOld,
                                                userPathNew));

                    // Pattern.quote makes the characters of the display name match literally.
                    // "(?i)" keeps the replacement as case-insensitive as the contains check
                    // above.
                    path = path.replaceAll("(?i)" + Pattern.quote(userPathOld), userPathNew);
                }
            }
        }

        return path;
    }
}
