/*
 * Working replacement for LitePal (an ORM on SQLite), written for this project's callers only:
 * initialize, where(..).findFirst and findAll; LitePalSupport holds save and delete.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    /**
     * Unlike LitePal, no litepal.xml is read: the database name is fixed and there is no version,
     * so a table, once made, is not changed when its class later gains fields.
     */
    private static final String DATABASE_NAME = "litepal.db";

    private static Context context;

    private static SQLiteDatabase database;

    private static final Set<String> createdTables = new HashSet<>();

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        database = null;
        createdTables.clear();
    }

    /** The database, with the table of the given class made when it is first used. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends LitePalSupport> modelClass) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        String table = LitePalSupport.tableName(modelClass);
        if (createdTables.add(table)) {
            database.execSQL(LitePalSupport.createTableSql(modelClass));
        }
        return database;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery(new String[0]).find(modelClass);
    }

    /** A query under a where clause whose first element is the SQL and the rest its arguments. */
    public static class ClusterQuery {

        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T extends LitePalSupport> T findFirst(Class<T> modelClass) {
            List<T> rows = query(modelClass, "1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        public <T extends LitePalSupport> List<T> find(Class<T> modelClass) {
            return query(modelClass, null);
        }

        private <T extends LitePalSupport> List<T> query(Class<T> modelClass, String limit) {
            SQLiteDatabase db = getDatabase(modelClass);
            String selection = conditions.length > 0 ? conditions[0] : null;
            String[] args = null;
            if (conditions.length > 1) {
                args = new String[conditions.length - 1];
                System.arraycopy(conditions, 1, args, 0, args.length);
            }
            List<T> rows = new ArrayList<>();
            Cursor cursor = db.query(LitePalSupport.tableName(modelClass), null, selection, args,
                    null, null, "id", limit);
            try {
                while (cursor.moveToNext()) {
                    rows.add(LitePalSupport.fromCursor(modelClass, cursor));
                }
            } finally {
                cursor.close();
            }
            return rows;
        }
    }
}
