/*
 * Singleton holding the database names. init sets the guest name and the per-user prefix,
 * databaseNameFor turns a user id into a file name, and setDatabaseName records which one is
 * current for getDatabaseName.
 */
package com.mx.account;

/**
 * Where the browser keeps the data of the current account: one database for the guest and one per
 * signed-in user. AccountManager fills it; when the account changes it sends
 * getAccountChangedAction with the new database name under getDatabaseNameExtra.
 */
public final class AccountConfig {

    private static AccountConfig instance = null;

    private String defaultDatabaseName = "";
    private String databasePrefix = "";
    private String databaseName = "";

    private AccountConfig() {
    }

    /**
     * Synchronized, so threads racing on first use still share one instance.
     */
    public static synchronized AccountConfig getInstance() {
        if (instance == null) {
            instance = new AccountConfig();
        }
        return instance;
    }

    /**
     * The guest database name, and the prefix of the per-user names.
     */
    void init(String defaultDatabaseName, String databasePrefix) {
        this.defaultDatabaseName = defaultDatabaseName;
        this.databasePrefix = databasePrefix;
        // Until an account is loaded, the current database is the guest's.
        this.databaseName = defaultDatabaseName;
    }

    /**
     * The database of this user: the prefix and the user id, or the guest database for an empty id.
     */
    String databaseNameFor(String userId) {
        // Null and empty ids both fall back to the guest database.
        if (userId == null || userId.length() == 0) {
            return defaultDatabaseName;
        }
        // For example, prefix "user_" and id "42" give "user_42.db".
        return databasePrefix + userId + ".db";
    }

    void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /** The database of the current account. */
    public String getDatabaseName() {
        return databaseName;
    }

    public String getAccountChangedAction() {
        return "com.mx.account.ACCOUNT_CHANGED";
    }

    public String getDatabaseNameExtra() {
        return "database_name";
    }
}
