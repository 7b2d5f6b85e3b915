package com.gallarix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.gallarix.core.model.PolicyGroupModel;
import com.gallarix.core.model.policy.PolicyGroupItem;

import java.util.ArrayList;
import java.util.List;

public final class PolicyGroupDao_Impl extends PolicyGroupDao {
    private final RoomDatabase database;

    public PolicyGroupDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void syncGroups(List<PolicyGroupItem> groups) {
        List<String> names = new ArrayList<>();
        database.beginTransaction();
        try {
            for (PolicyGroupItem item : groups) {
                PolicyGroupModel model = new PolicyGroupModel(item);
                names.add(model.name);
                PolicyGroupModel stored = getGroupByName(model.name);
                if (stored == null) {
                    DaoSql.exec(database, "INSERT INTO `policy_groups` (`name`,`summary`) VALUES (?,?)", model.name, model.summary);
                } else {
                    stored.clone(model);
                    DaoSql.exec(database, "UPDATE `policy_groups` SET `name` = ?, `summary` = ? WHERE `id` = ?", stored.name, stored.summary, stored.id);
                }
            }
            DaoSql.exec(database, "DELETE FROM policy_groups WHERE name NOT IN (" + DaoSql.marks(names.size()) + ")", DaoSql.args(names));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public PolicyGroupModel getGroupByName(String name) {
        Cursor c = DaoSql.query(database, "SELECT * FROM policy_groups WHERE name = ? LIMIT 1", name);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            PolicyGroupModel m = new PolicyGroupModel(DaoSql.str(c, "name"), DaoSql.str(c, "summary"));
            m.id = DaoSql.id(c, "id");
            return m;
        } finally {
            c.close();
        }
    }
}
