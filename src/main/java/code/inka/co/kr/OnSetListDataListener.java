/*
 * Callback that delivers a list of data items for a CustomListView.
 */
package code.inka.co.kr;

import java.util.ArrayList;

public interface OnSetListDataListener
{
	public abstract void OnSetListData(CustomListView lv,
		ArrayList<Object> data);
}
