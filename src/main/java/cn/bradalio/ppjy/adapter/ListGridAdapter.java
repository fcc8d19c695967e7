/*
 * Shows a flat list of GridItemInfo entries as list rows of three cells each, giving a
 * three-column grid. getCount returns the number of rows, and getView maps row r to items 3r, 3r+1
 * and 3r+2, hiding cells past the end of the list. Each cell's image gets a click listener that
 * reports the item's flat index to the GridItemClickListener given to setGridItemClick. setData
 * must be called before the adapter is attached, since getCount reads the list.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.GridItemInfo;
import cn.bradalio.ppjy.helper.GridItemClickListener;

import java.util.List;

public class ListGridAdapter extends BaseAdapter {

	private Context context;
	private List<GridItemInfo> list;
	/**
	 * Cells per row; the row count, the index math in getView and the three cell views in the row
	 * layout all depend on it.
	 */
	private static final int COLUMN = 3;
	GridItemClickListener clickGridItemListener;// 声明监听器

	public ListGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<GridItemInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 items gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6 items gives 2 rows;
		// 0 items gives 0 rows.
		return list.size() % COLUMN == 0 ? list.size() / COLUMN : list.size() / COLUMN + 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_list_gird, null);
			viewHolder.l1 = (LinearLayout) convertView.findViewById(R.id.l1_item);
			viewHolder.l2 = (LinearLayout) convertView.findViewById(R.id.l2_item);
			viewHolder.l3 = (LinearLayout) convertView.findViewById(R.id.l3_item);

			viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1_item);
			viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2_item);
			viewHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv3_item);

			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1_item);
			viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2_item);
			viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3_item);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The first cell is always filled, because getCount never yields a row whose first index
		// 3r is past the end; with 7 items, row 2 starts at index 6.
		GridItemInfo grid = list.get(position * COLUMN);
		viewHolder.tv1.setText(grid.getTitle());
		viewHolder.iv1.setBackgroundResource(grid.getResId());
		// A new listener is made on each bind and carries the flat index, so a recycled row
		// reports the item it currently shows.
		viewHolder.iv1.setOnClickListener(new ListGridItemClickListener(position * COLUMN));
		// Second and third cells are filled only if their index exists; with 7 items, row 2 hides
		// both (indexes 7 and 8). INVISIBLE rather than GONE keeps their space in the row.
		if (position * COLUMN + 1 < list.size()) {
			GridItemInfo grid1 = list.get(position * COLUMN + 1);
			viewHolder.l2.setVisibility(View.VISIBLE);
			viewHolder.tv2.setText(grid1.getTitle());
			viewHolder.iv2.setBackgroundResource(grid1.getResId());
			viewHolder.iv2.setOnClickListener(new ListGridItemClickListener(position * COLUMN + 1));
		} else {
			viewHolder.l2.setVisibility(View.INVISIBLE);
		}
		if (position * COLUMN + 2 < list.size()) {
			GridItemInfo grid2 = list.get(position * COLUMN + 2);
			viewHolder.l3.setVisibility(View.VISIBLE);
			viewHolder.tv3.setText(grid2.getTitle());
			viewHolder.iv3.setBackgroundResource(grid2.getResId());
			viewHolder.iv3.setOnClickListener(new ListGridItemClickListener(position * COLUMN + 2));
		} else {
			viewHolder.l3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	// 添加自定义的监听器
	public void setGridItemClick(GridItemClickListener clickGridItemListener) {
		this.clickGridItemListener = clickGridItemListener;
	}

	class ListGridItemClickListener implements View.OnClickListener {

		private int position;

		public ListGridItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The listener field is read at click time, so it may be set after rows are bound, but
			// it must be set before any cell is clicked.
			ListGridAdapter.this.clickGridItemListener.ClickItem(position);
		}
	};

	class ViewHolder {
		private LinearLayout l1;
		private LinearLayout l2;
		private LinearLayout l3;
		private ImageView iv1;
		private ImageView iv2;
		private ImageView iv3;
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
	}
}
