package com.gallarix.splits;

import com.gallarix.core.model.apps.AppMetaDataModel;

import java.util.List;

/**
 * DAO for the app_metadata table; AppMetaDataModelDao_Impl is its hand-written Room-style body.
 */
public abstract class AppMetaDataModelDao {
    public abstract List<AppMetaDataModel> getAll();

    /** Inserts the row or replaces the one with the same app_id. */
    public abstract void save(AppMetaDataModel model);

    public abstract AppMetaDataModel findByAppId(String appId);

    public abstract AppMetaDataModel findByPackageName(String packageName);

    public abstract void deleteByAppId(String appId);
}
