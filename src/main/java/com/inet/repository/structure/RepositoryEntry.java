package com.inet.repository.structure;

import com.inet.annotations.JsonData;

/**
 * A repository description exchanged as JSON. The type decides which fields the constructors fill:
 * fsURL for filesystem and persistence entries, and the db fields for database entries. All other
 * fields stay null.
 */
@JsonData
class RepositoryEntry {

    @JsonData
    enum Status {
        /** no errors */
        Valid,
        /** error */
        Invalid,
        Locked,
        Unknown
    }

    @JsonData
    enum RepositoryType {
        Filesystem, Database, Persistence
    }

    private transient String templates;

    /** whether the repository is active */
    private boolean          active;

    /** the status of the repository */
    private Status           status;

    /** An error string (e.g. driver exception string) */
    private String           error;

    /** The connection string */
    private String           fsURL;

    /** The connection string */
    private String           dbURL;
    /** The database user name */
    private String           dbUsername;
    /** The database password */
    private String           dbPassword;
    /** The driver class */
    private String           dbDriverclass;

    /**
     * the repository type
     */
    private RepositoryType   type;

    private RepositoryEntry() {
    }

    /**
     * Create a database entry
     * @param dbURL
     * @param status
     * @param error
     * @param dbUsername
     * @param dbPassword
     * @param dbDriverclass
     * @param active
     */
    public RepositoryEntry( String dbURL, Status status, String error, String dbUsername, String dbPassword,
                            String dbDriverclass, boolean active ) {
        this.dbURL = dbURL;
        this.status = status;
        this.error = error;
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.dbDriverclass = dbDriverclass;
        this.active = active;
        // Database entries leave fsURL null.
        this.type = RepositoryType.Database;
    }

    /**
     * Create a filesystem entry
     * @param fsURL
     * @param status
     * @param error
     * @param active
     */
    public RepositoryEntry( String fsURL, Status status, String error, boolean active ) {
        this.fsURL = fsURL;
        this.status = status;
        this.error = error;
        this.active = active;
        // Filesystem entries leave all db fields null.
        this.type = RepositoryType.Filesystem;
    }

    /**
     * Create a persistence entry
     * @param status
     * @param error
     * @param active
     */
    public RepositoryEntry( Status status, String error, boolean active ) {
        // A persistence entry has no location, so fsURL holds the type name "Persistence" and
        // getFSURL never returns null for it.
        this.fsURL = RepositoryType.Persistence.name();
        this.status = status;
        this.error = error;
        this.active = active;
        this.type = RepositoryType.Persistence;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @return the fsURL
     */
    public String getFSURL() {
        return fsURL;
    }

    /**
     * @return the dbURL
     */
    public String getDBURL() {
        return dbURL;
    }

    /**
     * @return the dbUsername
     */
    public String getDBUsername() {
        return dbUsername;
    }

    /**
     * @return the dbPassword
     */
    public String getDBPassword() {
        return dbPassword;
    }

    public String getDBDriverclass() {
        return dbDriverclass;
    }

    /**
     * @return the type
     */
    public RepositoryType getType() {
        return type;
    }
}
