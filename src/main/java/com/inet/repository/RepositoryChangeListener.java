package com.inet.repository;

/**
 * Listener for the trigger changes of a single repository.
 */
public interface RepositoryChangeListener
{

    /**
     * The type of the event for the changes on the repository.
     */
    public enum EventType
    {
        /**
         * The repository is added and activated.
         */
        activated,

        /**
         * The repository was changed.
         */
        changed,

        /**
         * The repository was removed.
         */
        removed,
    }

    /**
     * Called if the repository has an important change.
     * 
     * @param eventType The event type.
     * @param repository The changed repository.
     */
    public void repositoryChanged( EventType eventType, Repository repository );
}
