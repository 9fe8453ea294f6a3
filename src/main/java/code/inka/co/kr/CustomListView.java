/*
 * Shows a flat list whose rows come straight from items, with no copy between items and the
 * adapter. UpdateList(true) clears items, lets the OnSetListData listener append to that same
 * list, then tells the adapter the data changed. getView inflates a row only when no recycled view
 * is given, picking the layout by view type, and then hands the row to the OnGetListCellView
 * listener to fill. UpdateListCell fills the rows already on screen again in place, without
 * telling the adapter. Both listeners should be set before the first UpdateList(true), or the list
 * stays empty and rows keep their layout defaults.
 */
package code.inka.co.kr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView that adds itself to the container it is given, keeps its rows in items, fills them
 * through OnSetListData and builds each row from its cell layout through OnGetListCellView. With
 * a second cell layout, even rows use it.
 */
public class CustomListView
	extends ListView
{
	/**
	 * The adapter reads this list directly, and GetListData hands out the same object, so changes
	 * made from outside show only after UpdateList or notifyDataSetChanged.
	 */
	public ArrayList<Object>				items					= new ArrayList<Object>();
	protected OnGetListCellViewListener	m_cellViewListener		= null;
	protected OnSetListDataListener		m_setListDataListener	= null;
	/**
	 * Set only by the constructors that take a container; the single-argument constructor leaves
	 * both layouts at 0.
	 */
	protected int							m_cellLayout			= 0;
	/**
	 * 0 means no second layout: getItemViewType then returns 0 for every row.
	 */
	protected int							m_cellLayoutEven		= 0;

	protected BaseAdapter					m_adapter				= new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			// Two types are reported even when only one layout is in use; type 1 is simply never
			// returned then.
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Positions count from 0, so with a second layout positions 0, 2 and 4 get type 1 and
			// its layout, while position 3 gets type 0.
			return (m_cellLayoutEven != 0 && position % 2 == 0) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// ListView recycles rows per view type, so a recycled view already has the layout this
			// position needs.
			if (convertView == null)
			{
				int layout = getItemViewType(position) == 1 ? m_cellLayoutEven : m_cellLayout;
				// Passing the parent with attachToRoot false gives the row the parent's layout
				// params without adding it to the parent.
				convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
			}
			// Without a listener the row keeps whatever its layout shows by default.
			if (m_cellViewListener != null)
				return m_cellViewListener.OnGetListCellView(CustomListView.this, position, items.get(position), convertView);
			return convertView;
		}
	};

	public CustomListView(Context context)
	{
		super(context);
		// Every other constructor chains here, so the adapter is attached in all of them.
		setAdapter(m_adapter);
	}

	public CustomListView(Context context, ViewGroup viewContainer, AdapterView.OnItemClickListener listClickListener, int cellLayout)
	{
		this(context, viewContainer, listClickListener, cellLayout, 0);
	}

	public CustomListView(Context context, ViewGroup viewContainer, AdapterView.OnItemClickListener listClickListener, int cellLayout, int cellLayoutEven)
	{
		this(context);
		m_cellLayout = cellLayout;
		m_cellLayoutEven = cellLayoutEven;
		setOnItemClickListener(listClickListener);
		// The container must not be null; the list fills it in both directions.
		viewContainer.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnGetListCellViewListener(OnGetListCellViewListener listener)
	{
		m_cellViewListener = listener;
	}

	public void setOnSetListDataListener(OnSetListDataListener listener)
	{
		m_setListDataListener = listener;
	}

	/**
	 * @param reload true: items are cleared and filled again through OnSetListData
	 */
	public void UpdateList(boolean reload)
	{
		if (reload)
		{
			items.clear();
			// The listener appends to the emptied list, so it must not clear it or replace it.
			if (m_setListDataListener != null)
				m_setListDataListener.OnSetListData(this, items);
		}
		// Also runs when reload is false, so rows are drawn again after items was changed from
		// outside.
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Draws one row again, or every shown row when position is negative.
	 */
	public void UpdateListCell(int position)
	{
		// Child i shows position first + i: with first = 5, child 2 is row 7.
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++)
		{
			int row = first + i;
			// The row < items.size() check skips children past the end of the data. The view the
			// listener returns is ignored here, so it must change the given view in place.
			if ((position < 0 || position == row) && row < items.size() && m_cellViewListener != null)
				m_cellViewListener.OnGetListCellView(this, row, items.get(row), getChildAt(i));
		}
	}

	public ArrayList<Object> GetListData()
	{
		return items;
	}
}
