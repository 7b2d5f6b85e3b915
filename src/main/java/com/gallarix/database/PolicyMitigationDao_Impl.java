package com.gallarix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.RiskLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolicyMitigationDao_Impl extends PolicyMitigationDao {
    private final RoomDatabase database;

    public PolicyMitigationDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void sync(List<PolicyMitigationItem> mitigations) {
        List<String> names = new ArrayList<>();
        database.beginTransaction();
        try {
            for (PolicyMitigationItem item : mitigations) {
                PolicyMitigationModel model = new PolicyMitigationModel(item);
                names.add(model.name);
                PolicyMitigationModel stored = getByName(model.name);
                String risk = model.riskLevel == null ? null : model.riskLevel.name();
                if (stored == null) {
                    DaoSql.exec(database, "INSERT INTO `policy_mitigations` (`name`,`risk_level`,`actions_on`,`actions_off`,`policy_group`) VALUES (?,?,?,?,?)",
                            model.name, risk, model.actionsOn, model.actionsOff, model.group);
                } else {
                    DaoSql.exec(database, "UPDATE `policy_mitigations` SET `risk_level` = ?, `actions_on` = ?, `actions_off` = ?, `policy_group` = ? WHERE `Id` = ?",
                            risk, model.actionsOn, model.actionsOff, model.group, stored.id);
                }
            }
            DaoSql.exec(database, "DELETE FROM policy_mitigations WHERE name NOT IN (" + DaoSql.marks(names.size()) + ")", DaoSql.args(names));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<PolicyMitigationModel> getByNames(String[] names) {
        return read(DaoSql.query(database, "SELECT * FROM policy_mitigations WHERE name IN (" + DaoSql.marks(names.length) + ")",
                DaoSql.args(Arrays.asList(names))));
    }

    @Override
    public PolicyMitigationModel getByName(String name) {
        List<PolicyMitigationModel> found = read(DaoSql.query(database, "SELECT * FROM policy_mitigations WHERE name = ? LIMIT 1", name));
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<PolicyMitigationModel> read(Cursor c) {
        try {
            List<PolicyMitigationModel> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                PolicyMitigationModel m = new PolicyMitigationModel();
                m.id = DaoSql.id(c, "Id");
                m.name = DaoSql.str(c, "name");
                String risk = DaoSql.str(c, "risk_level");
                m.riskLevel = risk == null ? null : RiskLevel.valueOf(risk);
                m.actionsOn = DaoSql.str(c, "actions_on");
                m.actionsOff = DaoSql.str(c, "actions_off");
                m.group = DaoSql.str(c, "policy_group");
                result.add(m);
            }
            return result;
        } finally {
            c.close();
        }
    }
}
