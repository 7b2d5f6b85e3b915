package com.gallarix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;

public final class BasicThreatDao_Impl extends BasicThreatDao {
    private final RoomDatabase database;

    public BasicThreatDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public boolean isWhiteListed(String sha) {
        Cursor c = DaoSql.query(database, "SELECT 1 FROM application_policy WHERE sha = ? LIMIT 1", sha);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
