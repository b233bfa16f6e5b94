package com.lorrazo.common.helpers;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrazo.ba.ct.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Items that the helpers keep in the app database's helper_config table, by type and city: the
 * station query history, the arrive alerts. A key ends in &user=<user name>.
 */
public class HelperConfig {
	public interface ItemSelectListener {
		/** The chosen item, or null when the picker was canceled. */
		void onItemSelected(HelperConfig.Item item);
	}

	public static class Item {
		public String type, city, key, content, user, title;

		public Item(Context ctx, String type, String city, String id, String content, String userName) {
			this(type, city, id + "&user=" + userName, content, userName, null);
		}

		Item(String type, String city, String key, String content, String user, String title) {
			this.type = type;
			this.city = city;
			this.key = key;
			this.content = content;
			this.user = user;
			this.title = title;
		}

		public String getKey() {
			return key;
		}

		public String getContent() {
			return content;
		}

		/** The title, or the content for an item without one. */
		public String getLabel() {
			return title != null && title.length() > 0 ? title : content;
		}

		private ContentValues values() {
			ContentValues cv = new ContentValues();
			cv.put("type", type);
			cv.put("city", city);
			cv.put("key", key);
			cv.put("content", content);
			cv.put("user", user);
			cv.put("title", title);
			return cv;
		}

		public void add() {
			db().insertWithOnConflict("helper_config", null, values(), SQLiteDatabase.CONFLICT_REPLACE);
		}

		/** Writes the item in place, keeping its position; adds it when it is not stored yet. */
		public void save(boolean changed) {
			if (db().update("helper_config", values(), "type=? AND city=? AND key=?", new String[] { type, city, key }) == 0)
				add();
			if (changed)
				UserApp.logDebug("helper item changed: " + key);
		}

		public void remove() {
			db().delete("helper_config", "type=? AND city=? AND key=?", new String[] { type, city, key });
		}

		public void delete(boolean notify) {
			remove();
			if (notify)
				UserApp.logDebug("helper item deleted: " + key);
		}
	}

	private static SQLiteDatabase db() {
		return UserApp.getApp().getDatabase();
	}

	/** The stored items of a type and city, in the order they were added. */
	public static List<HelperConfig.Item> getItems(Context ctx, String type, String city) {
		List<Item> items = new ArrayList<Item>();
		Cursor c = db().query("helper_config", new String[] { "key", "content", "user", "title" }, "type=? AND city=?",
				new String[] { type, city }, null, null, "rowid");
		try {
			while (c.moveToNext())
				items.add(new Item(type, city, c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		} finally {
			c.close();
		}
		return items;
	}

	/**
	 * A picker over the extra labels, then the stored items of the type and city, newest first.
	 * The choice, or null on cancel, goes to the listener.
	 */
	public static void show(Context ctx, String title, String type, String city, final ItemSelectListener listener,
			String[] extraLabels) {
		final List<Item> choices = new ArrayList<Item>();
		if (extraLabels != null)
			for (String label : extraLabels)
				choices.add(new Item(type, city, null, null, null, label));
		List<Item> stored = getItems(ctx, type, city);
		for (int i = stored.size() - 1; i >= 0; i--)
			choices.add(stored.get(i));
		String[] labels = new String[choices.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = choices.get(i).getLabel();
		new AlertDialog.Builder(ctx).setTitle(title == null ? "选择站点" : title)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onItemSelected(choices.get(which));
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onItemSelected(null);
					}
				}).show();
	}
}
