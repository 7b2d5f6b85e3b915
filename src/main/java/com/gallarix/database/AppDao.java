package com.gallarix.database;

/**
 * DAO the database hands out under getAppDao(); no caller queries through it yet.
 */
public abstract class AppDao {
}
