package com.gallarix.database;

import androidx.room.RoomDatabase;

public final class AppDao_Impl extends AppDao {
    public AppDao_Impl(RoomDatabase database) {
    }
}
