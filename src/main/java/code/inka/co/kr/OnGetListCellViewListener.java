package code.inka.co.kr;

import android.view.View;

/**
 * Callback that builds the view for one row of a CustomListView. It may reuse convertView.
 */
public interface OnGetListCellViewListener
{
	
	/**
	 * 해당 리스트항목 cell 생성 시 이벤트 리스너
	 * 
	 * @param lv
	 *            대상 커스텀 리스트뷰
	 * @param position
	 *            현재 선택된 리스너 아이템 위치
	 * @param o
	 *            대상 객체
	 * @param convertView
	 *            선택될 컨버트 뷰
	 */
	public abstract View OnGetListCellView(CustomListView lv, int position,
		Object o, View convertView);

}
