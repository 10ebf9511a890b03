package com.miriza.iptv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The channels, each an id, a name, a stream url and a place in the sort order, kept in SQLite.
 */
public class AABDatabaseManager {

	private final SQLiteDatabase db;

	public AABDatabaseManager(Context context) {
		db = new SQLiteOpenHelper(context, "channels.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " name TEXT, url TEXT, sort_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	// A new channel goes last in the sort order.
	public void addRow(String name, String url) {
		// On an empty table MAX(sort_id) is NULL, so the first channel gets 1; with sort ids 1, 2
		// and 3 the next gets 4.
		db.execSQL("INSERT INTO channels (name, url, sort_id)"
				+ " SELECT ?, ?, IFNULL(MAX(sort_id), 0) + 1 FROM channels", new Object[] {name, url});
	}

	public void updateRow(long id, String name, String url) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("url", url);
		db.update("channels", values, "id = ?", new String[] {String.valueOf(id)});
	}

	public void deleteRow(long id) {
		db.delete("channels", "id = ?", new String[] {String.valueOf(id)});
	}

	// The dragged channel takes the target's place; those between shift one place toward where it
	// came from.
	public void updateSortId(long draggedId, long targetId) {
		// longForQuery throws when no row has this id, so both ids must exist.
		long from = sortId(draggedId);
		long to = sortId(targetId);
		// The shift and the move happen together, so no two channels are left with the same place.
		db.beginTransaction();
		try {
			// With A1 B2 C3 D4, moving A (1) onto C (3) shifts B and C to 1 and 2, then A takes 3:
			// B C A D. When from equals to, the else range is empty and nothing moves.
			if (from < to)
				db.execSQL("UPDATE channels SET sort_id = sort_id - 1 WHERE sort_id > ? AND sort_id <= ?",
						new Object[] {from, to});
			else
				db.execSQL("UPDATE channels SET sort_id = sort_id + 1 WHERE sort_id >= ? AND sort_id < ?",
						new Object[] {to, from});
			// The dragged row's old place is excluded from both shifts, so it is set only here.
			db.execSQL("UPDATE channels SET sort_id = ? WHERE id = ?", new Object[] {to, draggedId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private long sortId(long id) {
		return DatabaseUtils.longForQuery(db, "SELECT sort_id FROM channels WHERE id = ?",
				new String[] {String.valueOf(id)});
	}

	// Each channel as [id, name, url], in the sort order.
	public ArrayList<ArrayList<Object>> getAllRowsAsArrays() {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		Cursor cursor = db.rawQuery("SELECT id, name, url FROM channels ORDER BY sort_id", null);
		while (cursor.moveToNext()) {
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(cursor.getLong(0));
			row.add(cursor.getString(1));
			row.add(cursor.getString(2));
			rows.add(row);
		}
		// Closed once every row is copied out, so the returned lists outlive the cursor.
		cursor.close();
		return rows;
	}

}
