package com.gallarix.splits;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.gallarix.core.model.apps.AppMetaDataModel;
import com.gallarix.database.DaoSql;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public final class AppMetaDataModelDao_Impl extends AppMetaDataModelDao {
    private static final Gson GSON = new Gson();

    private final RoomDatabase database;

    public AppMetaDataModelDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public List<AppMetaDataModel> getAll() {
        return read("SELECT * FROM app_metadata");
    }

    @Override
    public void save(AppMetaDataModel m) {
        // fingerprints is stored as a JSON array of strings.
        DaoSql.exec(database, "INSERT OR REPLACE INTO `app_metadata` (`app_id`,`package_name`,`name`,`version`,`fingerprints`,`path`,`report_time`,`upload_status`) VALUES (?,?,?,?,?,?,?,?)",
                m.appId, m.packageName, m.name, m.version,
                m.fingerprints == null ? null : GSON.toJson(m.fingerprints), m.path, m.reportTime, m.uploadStatus);
    }

    @Override
    public AppMetaDataModel findByAppId(String appId) {
        List<AppMetaDataModel> found = read("SELECT * FROM app_metadata WHERE app_id = ? LIMIT 1", appId);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public AppMetaDataModel findByPackageName(String packageName) {
        List<AppMetaDataModel> found = read("SELECT * FROM app_metadata WHERE package_name = ? LIMIT 1", packageName);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void deleteByAppId(String appId) {
        DaoSql.exec(database, "DELETE FROM app_metadata WHERE app_id = ?", appId);
    }

    private List<AppMetaDataModel> read(String sql, Object... args) {
        Cursor c = DaoSql.query(database, sql, args);
        try {
            List<AppMetaDataModel> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                AppMetaDataModel m = new AppMetaDataModel();
                m.appId = c.getString(c.getColumnIndexOrThrow("app_id"));
                m.packageName = c.getString(c.getColumnIndexOrThrow("package_name"));
                m.name = c.getString(c.getColumnIndexOrThrow("name"));
                m.version = c.getString(c.getColumnIndexOrThrow("version"));
                String fingerprints = c.getString(c.getColumnIndexOrThrow("fingerprints"));
                m.fingerprints = fingerprints == null ? null
                        : GSON.<List<String>>fromJson(fingerprints, new TypeToken<List<String>>() { }.getType());
                m.path = c.getString(c.getColumnIndexOrThrow("path"));
                m.reportTime = c.getLong(c.getColumnIndexOrThrow("report_time"));
                m.uploadStatus = c.getString(c.getColumnIndexOrThrow("upload_status"));
                result.add(m);
            }
            return result;
        } finally {
            c.close();
        }
    }
}
