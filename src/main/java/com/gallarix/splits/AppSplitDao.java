/*
 * Stores and reads app split rows (split id, base id, path, size) in the app_split table through
 * Room. Inserts go through a reusable insertion adapter, deletes through a shared prepared
 * statement, and lookups through a pooled query. Each statement is bound, run and then given back.
 * Writes run inside a transaction, and every method first checks that it is not called from inside
 * a suspending Room transaction, since these calls block.
 */
package com.gallarix.splits;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.gallarix.core.model.apps.AppSplitModel;

import java.util.ArrayList;
import java.util.List;

public final class AppSplitDao extends AppSplitDataSource {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<AppSplitModel> insertionAdapter;
    private final SharedSQLiteStatement deleteStatement;

    public AppSplitDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AppSplitModel>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes with an existing key replaces it instead of
                // failing, so inserting the same key twice leaves one row.
                return "INSERT OR REPLACE INTO `app_split` (`split_id`,`base_id`,`path`,`size`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppSplitModel value) {
                if (value.splitId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.splitId);
                }

                if (value.baseId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.baseId);
                }

                if (value.path == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.path);
                }

                // size is a primitive long, so it is always bound; only the three text columns can
                // be NULL.
                stmt.bindLong(4, value.size);
            }
        };

        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM app_split WHERE base_id=?";
            }
        };
    }

    @Override
    public void insert(final AppSplitModel split) {
        this.database.assertNotSuspendingTransaction();
        // endTransaction commits only if setTransactionSuccessful was reached. If the adapter
        // throws, the insert is rolled back and the exception propagates.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(split);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<AppSplitModel> findByBaseId(final String baseId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM app_split WHERE base_id=?", 1);

        // Binding NULL makes the test base_id=NULL, which SQL never treats as true. So a null
        // baseId returns an empty list rather than the rows whose base id is null.
        if (baseId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, baseId);
        }

        this.database.assertNotSuspendingTransaction();

        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            // getColumnIndexOrThrow throws if the result lacks any of the four columns, so a
            // schema change must keep these names.
            int _columnIndexOfSplitId = CursorUtil.getColumnIndexOrThrow(cursor, "split_id");
            int _columnIndexOfBaseId = CursorUtil.getColumnIndexOrThrow(cursor, "base_id");
            int _columnIndexOfPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int _columnIndexOfSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            // Sized from the cursor's row count; when no rows match, the loop never runs and an
            // empty list is returned.
            List<AppSplitModel> _result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                String _item;
                _item = cursor.getString(_columnIndexOfSplitId);
                String _item_1;
                _item_1 = cursor.getString(_columnIndexOfBaseId);
                String _item_2;
                _item_2 = cursor.getString(_columnIndexOfPath);
                long _item_3;
                _item_3 = cursor.getLong(_columnIndexOfSize);
                AppSplitModel _item_4 = new AppSplitModel(_item, _item_1, _item_2, _item_3);
                _result.add(_item_4);
            }

            return _result;
        } finally {
            // The cursor is closed and the query is returned to Room's pool even on failure; the
            // query must not be used after release.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteByBaseId(final String baseId) {
        this.database.assertNotSuspendingTransaction();

        // The shared statement is reused across calls, so it is bound fresh here and released in
        // the finally block for the next caller. As in findByBaseId, a null baseId matches no rows
        // and deletes nothing.
        SupportSQLiteStatement stmt = this.deleteStatement.acquire();

        if (baseId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, baseId);
        }

        this.database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(stmt);
        }

    }
}
