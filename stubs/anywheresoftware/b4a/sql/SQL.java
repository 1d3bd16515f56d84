// Stand-in for B4A's SQL library, on android.database.sqlite.
package anywheresoftware.b4a.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import anywheresoftware.b4a.objects.collections.List;

public class SQL {
    private SQLiteDatabase db;

    public void Initialize(String dir, String fileName, boolean createIfNecessary) {
        db = SQLiteDatabase.openDatabase(new java.io.File(dir, fileName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | (createIfNecessary ? SQLiteDatabase.CREATE_IF_NECESSARY : 0));
    }

    public boolean IsInitialized() {
        return db != null;
    }

    public Cursor ExecQuery2(String query, String[] args) {
        return db.rawQuery(query, args);
    }

    public void ExecNonQuery2(String statement, List args) {
        db.execSQL(statement, args.getObject().toArray());
    }

    public static class CursorWrapper {
        private Cursor cursor;

        public void setObject(Cursor cursor) {
            this.cursor = cursor;
        }

        public boolean IsInitialized() {
            return cursor != null;
        }

        public int getRowCount() {
            return cursor.getCount();
        }

        public void setPosition(int position) {
            cursor.moveToPosition(position);
        }

        public String GetString(String column) {
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }

        public double GetDouble(String column) {
            return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
        }

        public void Close() {
            cursor.close();
        }
    }
}
