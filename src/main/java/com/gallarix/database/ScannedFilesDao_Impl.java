package com.gallarix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.gallarix.core.model.ScannedFilesModel;

public final class ScannedFilesDao_Impl extends ScannedFilesDao {
    private final RoomDatabase database;

    public ScannedFilesDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void insert(ScannedFilesModel model) {
        model.id = DaoSql.exec(database, "INSERT OR REPLACE INTO `scanned_files` (`Id`,`app_key`,`app_id`) VALUES (?,?,?)",
                model.id, model.appKey, model.appId);
    }

    @Override
    public ScannedFilesModel getByAppKey(String appKey) {
        Cursor c = DaoSql.query(database, "SELECT * FROM scanned_files WHERE app_key = ? LIMIT 1", appKey);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ScannedFilesModel m = new ScannedFilesModel(DaoSql.str(c, "app_key"), DaoSql.str(c, "app_id"));
            m.id = DaoSql.id(c, "Id");
            return m;
        } finally {
            c.close();
        }
    }
}
