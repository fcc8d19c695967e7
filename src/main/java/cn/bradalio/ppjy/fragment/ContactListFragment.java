/*
 * Lists the contacts stored in the local chatUser table. nick is bound to a text view, and avatar
 * is loaded through ImageLoaders. The database opened in onCreateView stays open while the
 * adapter's cursor is in use and is closed in onDestroyView.
 */
package cn.bradalio.ppjy.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.ImageLoaders;

/**
 * 联系人：登录时保存在本地的家长和老师（昵称、头像）
 */
public class ContactListFragment extends Fragment {

	private SQLiteDatabase db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.em_fragment_contact_list, container, false);
		db = new DatabaseManager(getActivity(), TApplication.db_name).getReadableDatabase();
		// SimpleCursorAdapter needs an _id column, which is why _id is selected along with the two
		// displayed columns.
		Cursor cursor = db.rawQuery("select _id, nick, avatar from chatUser", null);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.ease_row_contact, cursor,
				new String[] { "nick", "avatar" }, new int[] { R.id.name, R.id.avatar }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Only the avatar maps to an ImageView. Returning false lets the adapter bind nick
				// as text by itself.
				if (view instanceof ImageView) {
					ImageLoaders.setsendimg(cursor.getString(columnIndex), (ImageView) view);
					return true;
				}
				return false;
			}
		});
		((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		db.close();
	}
}
