/*
 * Stores composed notifications in a single SQLite table, RNOTIFICATIONS, and hands rows back as
 * string maps. The insert methods write a row and return its Position by reading back the row with
 * the largest Position. update_scheduled sets a row's schedule to "0" and delete_notif removes a
 * row. Both readers map columns by numeric index, so the column order in onCreate and the indices
 * 0 to 9 in the readers must stay in step. Any change of schema version drops and recreates the
 * table, which discards every stored row.
 */
package galsalio.com.zerofall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseClass extends SQLiteOpenHelper {
    /**
     * Raising this value makes onUpgrade run on existing installs, which empties the table.
     */
    static int DATABASE_VERSION = 3;
    Context context;

    public DatabaseClass(Context applicationcontext) {
        super(applicationcontext, "previous_RNOTIFICATIONS.db", null,
                DATABASE_VERSION);
        this.context = applicationcontext;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Position autoincrements, so a deleted row's id is not handed out again. The column order
        // here fixes the getString indices used by getAll_notifications and get_notifications: 0
        // Position, 1 message, through 9 line2.
        String query = "CREATE TABLE IF NOT EXISTS RNOTIFICATIONS"
                + "(Position INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "message VARCHAR, " +
                "title VARCHAR, " +
                "iconof VARCHAR," +
                "schedule VARCHAR, " +
                "imagename VARCHAR, " +
                "from_msg VARCHAR ," +
                "multiplelines VARCHAR, " +
                "line1 VARCHAR, " +
                "line2 VARCHAR);";
        database.execSQL(query);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version_old, int current_version) {
        // There is no migration, so every stored notification is lost whenever DATABASE_VERSION
        // changes.
        String query = "DROP TABLE IF EXISTS RNOTIFICATIONS";
        db.execSQL(query);
        onCreate(db);
    }

    /**
     * Marks a row as no longer pending by writing "0", the schedule value the adapter treats as
     * not scheduled. pos is bound as a parameter, and an unknown position updates nothing.
     */
    public void update_scheduled(String pos) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("schedule", "0");
        database.update("RNOTIFICATIONS", values, "Position = ?",
                new String[]{pos});
        database.close(); // Closing database
    }


    /**
     * Like insert_new_item, but also fills the sender and extra-line columns. The scheduled flag
     * is not stored; only time goes into schedule.
     */
    public String insert_new_item_multiline(String n_message, String n_title, String n_icon, Boolean scheduled, String time, String imagename,
                                            String from,
                                            String multilines,
                                            String l1,
                                            String l2) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("message", n_message);
        values.put("title", n_title);
        values.put("iconof", n_icon);
        values.put("schedule", time);
        values.put("from_msg", from);
        values.put("multiplelines", multilines);
        values.put("line1", l1);
        values.put("line2", l2);
        values.put("imagename", imagename);
        database.insert("RNOTIFICATIONS", null, values);


        // Reads back the newest row to learn its Position. With AUTOINCREMENT this is the row just
        // inserted when nothing else writes in between.
        String selectQuery = "SELECT * FROM RNOTIFICATIONS WHERE Position =(SELECT MAX(Position)  FROM RNOTIFICATIONS)";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();

        database.close();
        // Column 0 is Position, returned as text so callers can pass it straight to
        // update_scheduled or get_notifications.
        String position = cursor.getString(0);
        cursor.close();
        return position;
    }

    /**
     * Inserts a single-line notification. from_msg, multiplelines, line1 and line2 stay null,
     * which the adapter reads as no sender and no extra lines.
     */
    public String insert_new_item(String n_message, String n_title, String n_icon, Boolean scheduled, String time, String imagename) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", n_message);
        values.put("title", n_title);
        values.put("iconof", n_icon);
        values.put("schedule", time);
        values.put("imagename", imagename);
        database.insert("RNOTIFICATIONS", null, values);

        String selectQuery = "SELECT * FROM RNOTIFICATIONS WHERE Position =(SELECT MAX(Position)  FROM RNOTIFICATIONS)";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();

        database.close();
        String position = cursor.getString(0);
        cursor.close();
        return position;

    }

    public void delete_notif(int pos) {
        SQLiteDatabase database = this.getWritableDatabase();
        // pos is an int, so the concatenation always yields a plain number in the WHERE clause.
        String deleteQuery = "DELETE FROM RNOTIFICATIONS WHERE Position ="
                + String.valueOf(pos);
        database.execSQL(deleteQuery);
    }

    /**
     * Returns every row in the order the unordered SELECT yields them, and an empty list for an
     * empty table. The from_msg column is exposed under the key "from", and the adapter reverses
     * the list for display.
     */
    public ArrayList<HashMap<String, String>> getAll_notifications() {


        ArrayList<HashMap<String, String>> rows;
        rows = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM RNOTIFICATIONS";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("position", cursor.getString(0));
                map.put("message", cursor.getString(1));
                map.put("title", cursor.getString(2));
                map.put("iconof", cursor.getString(3));
                map.put("schedule", cursor.getString(4));
                map.put("imagename", cursor.getString(5));
                map.put("from", cursor.getString(6));
                map.put("multiplelines", cursor.getString(7));
                map.put("line1", cursor.getString(8));
                map.put("line2", cursor.getString(9));

                rows.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return rows;
    }

    /**
     * Uses the same column-to-key mapping, filtered by Position. Because Position is the primary
     * key, the list holds at most one map, and it is empty for an unknown position.
     */
    public ArrayList<HashMap<String, String>> get_notifications(String position) {


        ArrayList<HashMap<String, String>> rows;
        rows = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM RNOTIFICATIONS WHERE Position = ?";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{position});

        if (cursor.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("position", cursor.getString(0));
                map.put("message", cursor.getString(1));
                map.put("title", cursor.getString(2));
                map.put("iconof", cursor.getString(3));
                map.put("schedule", cursor.getString(4));
                map.put("imagename", cursor.getString(5));
                map.put("from", cursor.getString(6));
                map.put("multiplelines", cursor.getString(7));
                map.put("line1", cursor.getString(8));
                map.put("line2", cursor.getString(9));

                rows.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return rows;
    }


}
