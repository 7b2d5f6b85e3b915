package com.gallarix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collection;

/**
 * Shared plumbing of the hand-written DAO bodies: every value goes in as a bind argument.
 */
public final class DaoSql {
    private DaoSql() {
    }

    public static Cursor query(RoomDatabase db, String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        return db.query(new SimpleSQLiteQuery(sql, args));
    }

    /** Runs one INSERT / UPDATE / DELETE in its own transaction; returns the row id or count. */
    public static long exec(RoomDatabase db, String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = db.compileStatement(sql);
        SimpleSQLiteQuery.bind(stmt, args);
        db.beginTransaction();
        try {
            long result = sql.startsWith("INSERT") ? stmt.executeInsert() : stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
            try {
                stmt.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** "?,?,?" with one mark per value. */
    static String marks(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    static Object[] args(Collection<?> values, Object... before) {
        Object[] out = new Object[before.length + values.size()];
        System.arraycopy(before, 0, out, 0, before.length);
        int i = before.length;
        for (Object v : values) {
            out[i++] = v;
        }
        return out;
    }

    static String str(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getString(i);
    }

    static long lng(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? 0L : c.getLong(i);
    }

    static Long id(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getLong(i);
    }
}
