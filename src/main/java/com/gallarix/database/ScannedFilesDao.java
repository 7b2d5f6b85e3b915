package com.gallarix.database;

import com.gallarix.core.model.ScannedFilesModel;

/**
 * DAO for the scanned_files table; ScannedFilesDao_Impl is its hand-written Room-style body.
 */
public abstract class ScannedFilesDao {
    public abstract void insert(ScannedFilesModel model);

    public abstract ScannedFilesModel getByAppKey(String appKey);
}
