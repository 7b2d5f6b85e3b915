package com.gallarix.splits;

import com.gallarix.core.model.apps.AppSplitModel;

import java.util.List;

/**
 * DAO for the app_split table; AppSplitDao is its Room-style body.
 */
public abstract class AppSplitDataSource {
    public abstract void insert(AppSplitModel split);

    public abstract List<AppSplitModel> findByBaseId(String baseId);

    public abstract void deleteByBaseId(String baseId);
}
