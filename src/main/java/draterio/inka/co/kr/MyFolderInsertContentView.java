/*
 * Lets the user tick which content items belong to one folder category and writes the ticked item
 * ids to that category's file. OnSetListData fills the list from the folder database's contents
 * and builds add_check, a flag array parallel to the list positions. It pre-ticks items whose idx
 * already appears in the category file. Taps flip a flag and its check icon, and the Done button's
 * save writes the ticked ids and leaves the screen. A hint dialog appears shortly after the screen
 * opens and is removed a few seconds later.
 */
package draterio.inka.co.kr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import code.inka.co.kr.CustomListView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyFolderInsertContentView extends MyContentView 
{
	private final int DLG_INFO_ALERT      = 4103;
	/**
	 * One flag per list position, built by OnSetListData; null when the list had no items, which
	 * turns off both ticking and writing.
	 */
	private boolean[] add_check = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		onCreate(savedInstanceState, R.layout.layout_insert_content, R.layout.listcell_insert_content);
		// The category comes from the parcelled cate_info when present, otherwise from the bare
		// cate_idx extra, which defaults to -1 when it is absent too.
		Bundle bun = getIntent().getExtras();
		if(bun != null){
			cate_info = bun.getParcelable("cate_info");
			if( cate_info != null ) m_nCateIdx = cate_info.idx;
			else
				m_nCateIdx = bun.getInt("cate_idx", -1);
		}
		if(lbTitle != null && cate_info != null) lbTitle.setText(cate_info.name);

		if( btnAdd != null ) btnAdd.setVisibility(View.INVISIBLE);
		if(listView != null)	listView.setDivider(null);
		Button btnDone = (Button)findViewById(R.id.btnMenuDone);
		if(btnDone != null){
			btnDone.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					save();
				}
			});
		}
		
		// The hint is shown at 300 ms and removed at 3000 ms, so it stays up about 2.7 seconds
		// unless dismissed earlier.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showDialog(DLG_INFO_ALERT);

			}
		}, 300);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				removeDialog(DLG_INFO_ALERT);
			}
		}, 3000);
	}
	private void save()
	{
		// Without flags nothing is written, but the screen still closes below.
		if(add_check != null){
			ArrayList<Object> items = GetListDatas();
			int len = add_check.length;
			try {
				FileOutputStream fo = new FileOutputStream(G.getCatePath(this, m_nCateIdx));
				ItemContent item;
				StringBuffer sb = new StringBuffer();
				// Relies on GetListDatas keeping the order add_check was built in, so flag i
				// matches item i; ticked items with idx 5 and 9 produce the text 5,9,0,0.
				for(int i=0 ; i < len ; ++i)
				{
					if(add_check[i]){
						item = (ItemContent)items.get(i);
						sb.append(item.idx); sb.append(",");
					}
				}
				sb.append("0,0"); // 닫기.
				fo.write(sb.toString().getBytes());
				fo.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs even when writing failed, since the exceptions above are only printed.
		onBackPressed();
	}
	@Override
	public void OnSetListData(CustomListView view, ArrayList<Object> items)
	{
		ArrayList<Object> contents = G.getMyFolderDB().contents;
		ItemContent item;
		for(Object obj : contents){
			items.add(obj);
		}
		// Ids already stored for this category; an item is pre-ticked when its idx equals any of
		// them.
		int[] list_idx = G.readCateInfo( this, m_nCateIdx );
		int len = items.size();
		if( len > 0 ){
			add_check = new boolean[items.size()];
			len = items.size();
			for( int i = 0 ; i < len ; ++i ){
				item = (ItemContent)items.get(i);
				add_check[i] = false;
				for(int j=0 ; j < list_idx.length ; ++j ){
					if( list_idx[j] == item.idx ){
						add_check[i] = true;
						break;
					}
				}
			}
		}else{
			add_check = null;
		}
		// Runs after add_check is sized, so any rows it appends lie past the end of the flag
		// array.
		makeEmptyItems(items);
	}

	@Override
	public View OnGetListCellView(CustomListView _view, int position, Object _item, View _convertView) {
		ItemContent item = (ItemContent)_item;
		ImageView imgIcon = (ImageView)_convertView.findViewById(R.id.listIcon);
		TextView  txtName = (TextView)_convertView.findViewById(R.id.listCellName);
		TextView  extName = (TextView)_convertView.findViewById(R.id.listCellExt);
		ImageView check = (ImageView)_convertView.findViewById(R.id.listCellCheck);
		// Rows with idx -1, and every row when add_check is null, have all their children hidden
		// instead of filled.
		if( item.idx != -1 && add_check != null){
			ItemCategory category = G.getMyFolderDB().getCategory(item);
			if( category != null ){
				if(imgIcon != null) imgIcon.setImageBitmap(getBitmap(category.icon, false));
				if( extName != null ) extName.setText(category.name);
			}
			if(txtName != null) txtName.setText(item.name);
			if( check != null )
				check.setImageResource(add_check[position] ? R.drawable.btn_check_buttonless_on : R.drawable.btn_check_buttonless_off);
		}else{
			if(imgIcon != null) imgIcon.setVisibility(View.INVISIBLE);
			if(txtName != null) txtName.setVisibility(View.INVISIBLE);
			if( extName != null ) extName.setVisibility(View.INVISIBLE);
			if( check != null ) check.setVisibility(View.INVISIBLE);
		}

		// Even positions get one background and odd ones the other, which gives striped rows.
		if( position % 2 == 0 )
			_convertView.setBackgroundResource(R.drawable.listcell_bg_my_folder_g);
		else
			_convertView.setBackgroundResource(R.drawable.listcell_bg_my_folder_w);
		return _convertView;
	}
	@Override
	protected void onItemClick(View v, int index, ArrayList<Object> items)
	{
		// The bound check ignores taps on rows beyond the flag array, such as rows appended after
		// it was sized.
		if(add_check != null && index < add_check.length){
			add_check[index] = !add_check[index];
			ImageView check = (ImageView)v.findViewById(R.id.listCellCheck);
			if( check != null )
				check.setImageResource(add_check[index] ? R.drawable.btn_check_buttonless_on : R.drawable.btn_check_buttonless_off);
		}
	}
	@Override
	protected boolean onItemLongClick(int index, ArrayList<Object> items)
	{
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only DLG_INFO_ALERT is built, with the parent activity as the builder's context; any
		// other id returns null.
		Dialog dialog = null;
		switch(id)
		{
		case DLG_INFO_ALERT:{
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setMessage(getString(R.string.select_items));
			builder.setPositiveButton(getString(R.string.dialog_ok), null);
			dialog = builder.create();
			}break;
		}
		return dialog;
	}
}
