/* Stand-in for the record store's table query: written from this app's callers.
   One SQLite file "records.db" on App.getAppContext(); one table per name with an autoincrement _id and a TEXT
   column per record key. insert(record, true) first deletes rows holding the same values, so a repeated entry
   moves to the newest place; insert(record, false) and insert(record) just insert. */
package common.storage.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torvabex.kdziyuan.App;

import common.storage.table.record.DataRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataTable {
    public enum Order { DESC }

    private static Context context;
    private static SQLiteDatabase db;

    private final String table;
    private final List<String> where = new ArrayList<>();
    private String limit;
    private String order = "_id";

    private DataTable(String table) {
        this.table = table;
    }

    public static DataTable query(String table) {
        return new DataTable(table);
    }

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private SQLiteDatabase db() {
        synchronized (DataTable.class) {
            Context now = App.getAppContext();
            if (db == null || context != now) {
                if (db != null) {
                    db.close();
                }
                context = now;
                db = now.openOrCreateDatabase("records.db", Context.MODE_PRIVATE, null);
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + q(table) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            return db;
        }
    }

    private String whereSql() {
        if (where.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String w : where) {
            sb.append(sb.length() == 0 ? "(" : " AND (").append(w).append(")");
        }
        return sb.toString();
    }

    public DataTable where(String whereSql) {
        where.add(whereSql);
        return this;
    }

    public DataTable limit(int offset, int limit) {
        this.limit = offset + "," + limit;
        return this;
    }

    public DataTable order(Order order) {
        this.order = "_id DESC";
        return this;
    }

    /** The table's columns as they stand now, so that a query made before a column was added is not reused with the old ones. */
    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(1));
        }
        cursor.close();
        return names;
    }

    public List<DataRecord> find() {
        List<DataRecord> list = new ArrayList<>();
        SQLiteDatabase db = db();
        List<String> names = columns(db, table);
        String[] quoted = new String[names.size()];
        for (int i = 0; i < quoted.length; i++) {
            quoted[i] = q(names.get(i));
        }
        Cursor cursor = db.query(q(table), quoted, whereSql(), null, null, null, order, limit);
        try {
            while (cursor.moveToNext()) {
                DataRecord record = new DataRecord();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (!"_id".equals(cursor.getColumnName(i))) {
                        record.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(db(), q(table), whereSql());
    }

    public boolean delete() {
        return db().delete(q(table), whereSql(), null) > 0;
    }

    public void insert(DataRecord record) {
        insert(record, false);
    }

    public void insert(DataRecord record, boolean replace) {
        SQLiteDatabase db = db();
        synchronized (DataTable.class) {
            List<String> columns = columns(db, table);
            ContentValues cv = new ContentValues();
            StringBuilder same = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Map.Entry<String, String> e : record.values.entrySet()) {
                if (!columns.contains(e.getKey())) {
                    db.execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(e.getKey()) + " TEXT");
                }
                cv.put(e.getKey(), e.getValue());
                same.append(same.length() == 0 ? "" : " AND ").append(q(e.getKey()));
                if (e.getValue() == null) {
                    same.append(" IS NULL");
                } else {
                    same.append("=?");
                    args.add(e.getValue());
                }
            }
            if (replace && same.length() > 0) {
                db.delete(q(table), same.toString(), args.toArray(new String[0]));
            }
            db.insert(q(table), "_id", cv);
        }
    }
}
