/*
 * Browses folder categories. At the root it lists every category whose parent_idx is not -1; when
 * opened with a cate_info extra it lists that category's subcategories from a database query. Rows
 * are sorted and padded with blank rows, and a tap opens either a nested instance of this view or
 * a content view. selected_item, set by a tap or long press, is shared by the option menu, the
 * folder-name dialog and the yes/no dialogs handled in onClick. These create, rename or delete a
 * category or mark it as the user's class, and isMenuSelected keeps the selection alive from the
 * menu until the dialog finishes.
 */
package draterio.inka.co.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.inka.co.kr.CustomListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyFolderView extends ListBaseActivity implements DialogInterface.OnClickListener
{
	/**
	 * Five-entry flag arrays passed to G.changeOptionMenuEnable in onPrepareOptionsMenu: one for a
	 * selected download category, one for a selected user category, and one for no selection,
	 * where only the first entry is 1.
	 */
	private final int[] menuDownloadSelectedItem={ 0, 1, 0, 1, 0};
	private final int[] menuUserSelectedItem	 ={ 1, 1, 1, 1, 0};
	private final int[] menuNoSelectedItem		 ={ 1, 0, 0, 0, 0};
	
	/**
	 * Category that the menu and dialogs act on; null means none, and it is cleared after each
	 * dialog action.
	 */
	private ItemCategory selected_item = null;
	/**
	 * isNewFolderMode chooses between creating and renaming in the folder-name dialog;
	 * isMenuSelected records that a menu entry was chosen, so onOptionsMenuClosed keeps
	 * selected_item.
	 */
	protected boolean isNewFolderMode = true, isMenuSelected = false;
	/**
	 * Category whose children this instance shows; null at the root.
	 */
	protected ItemCategory cate_info = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, 
        		R.layout.layout_my_folder,
        		R.layout.listcell_my_folder_w,
        		R.layout.listcell_my_folder_g);
        Bundle extras = getIntent().getExtras();
        if(extras != null) cate_info = extras.getParcelable("cate_info");
        // Root mode shows the fixed My Folder title and hides the back button; sub mode shows the
        // category name and a back button.
        if(lbTitle != null){
        	if( cate_info == null )
        		lbTitle.setText(R.string.my_folder);
        	else
        		lbTitle.setText(cate_info.name);
        }
        
        if(btnBack != null ){
        	if( cate_info == null )
        		btnBack.setVisibility(View.INVISIBLE);
        	else{
        		btnBack.setVisibility(View.VISIBLE);
        	}
        }
        
        Button btnBookmark = (Button)findViewById(R.id.btnBookMark);
        if(btnBookmark != null){
			btnBookmark.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyFolderView.this, MyBookmarkView.class);
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
					pushActivity(intent);
		        }
			});
        }

        // New folders can be created only at the root; in sub mode the add button is hidden.
        if(btnAdd != null ){
        	if( cate_info != null )
        		btnAdd.setVisibility(View.INVISIBLE);
        	else
        		btnAdd.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	    				isNewFolderMode = true;
	    				// Removing the dialog first makes showDialog rebuild it, so its text field
	    				// matches the current mode and selection instead of a cached dialog.
	    				removeDialog(G.DLG_TYPE_FOLDER_NAME);
	    				showDialog(G.DLG_TYPE_FOLDER_NAME);
	    			}
        		});
        }
            
        if(listView != null)	listView.setDivider(null);
    }
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		isMenuSelected = false;
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu )
	{
		if( selected_item != null ){
			if( selected_item.type == ItemCategory.CATE_TYPE_DOWNLOAD ){
				G.changeOptionMenuEnable(menuDownloadSelectedItem, this);
			}else{
				G.changeOptionMenuEnable(menuUserSelectedItem, this);
			}
		}
		else G.changeOptionMenuEnable(menuNoSelectedItem, this);
		G.setOptionMenuEnable(menu, this);
		// Reset each time the menu is shown, so closing it without a choice clears the selection.
		isMenuSelected = false;
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		isMenuSelected = true;
		switch (item.getItemId()) 
		{
		// With a category selected, Add opens the content picker for it; with none, it starts a
		// new folder.
		case R.id.optMenuAdd:
			if( selected_item != null ){
				
				Intent intent = new Intent(MyFolderView.this, MyFolderInsertContentView.class);
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("cate_idx", selected_item.idx);
				intent.putExtra("cate_info", selected_item);
				pushActivity(intent);
			}else{
				isNewFolderMode = true;
				removeDialog(G.DLG_TYPE_FOLDER_NAME);
				showDialog(G.DLG_TYPE_FOLDER_NAME);
			}
			break;
		case R.id.optMenuDel:
			if( selected_item != null ){
				String msg = String.format(getString(R.string.is_del_category), selected_item.name);
				// The first G.showDialog argument becomes the id read back from G.m_nDialogID in
				// onClick.
				G.showDialog(G.DLG_ID_DELETE, null, msg , G.DLG_TYPE_ALERT_YES_NO, this);
			}
			break;
		case R.id.optMenuRename:
			// Only user categories can be renamed.
			if( selected_item != null && selected_item.type == ItemCategory.CATE_TYPE_USER ){
				isNewFolderMode = false;
				removeDialog(G.DLG_TYPE_FOLDER_NAME);
				showDialog(G.DLG_TYPE_FOLDER_NAME);
			}
			break;
		case R.id.optMenuClassroom:
			if( selected_item != null ){
				String msg = String.format(getString(R.string.is_set_myclass), selected_item.name);
				G.showDialog(G.DLG_ID_SET_CLASS, null, msg , G.DLG_TYPE_ALERT_YES_NO, this);
			}
			break;
		}
		return true;
	}
	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		// A menu closed without choosing an entry drops the selection made by the long press.
		if( !isMenuSelected ){
			selected_item = null;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// G.checkAlertDialog handles shared dialog ids first; only DLG_TYPE_FOLDER_NAME is built here.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

		dialog = G.checkAlertDialog(id, builder, this);
		if(dialog == null){
			switch(id)
			{
			case G.DLG_TYPE_FOLDER_NAME:{
				LinearLayout linear = (LinearLayout) View.inflate(getParent(), R.layout.dialog_folder_name, null);
				final EditText folderName = (EditText) linear.findViewById(R.id.ed_folder_name);
				// New mode starts with an empty field; rename mode pre-fills the selected
				// category's name.
				if(isNewFolderMode)
					folderName.setText("");
				else{
					if(selected_item != null) folderName.setText( selected_item.name );
				}
				builder.setMessage(R.string.folder_input_title);
				builder.setView(linear);
				builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The trimmed name must have 1 to 63 characters and no backslash or single
						// quote. The trimmed name is the one stored.
						String strFolderName = folderName.getText().toString().trim();
						if(strFolderName.length() <= 0 ){
							G.showDialog(-1, null, getString(R.string.empty_folder_name),  G.DLG_TYPE_ALERT_OK, MyFolderView.this);
							return; 
						}else if(strFolderName.length() >= 64){
							G.showDialog(-1, null, getString(R.string.too_long_folder_name),  G.DLG_TYPE_ALERT_OK, MyFolderView.this);
							return; 
						}else if(strFolderName.contains("\\") || strFolderName.contains("'") ){
							G.showDialog(-1, null, getString(R.string.not_support_char),  G.DLG_TYPE_ALERT_OK, MyFolderView.this);
							return; 
						}
						InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				    	mgr.hideSoftInputFromWindow(folderName.getWindowToken(), 0);
				    	// idx stays -1 until the row exists; after a successful insert, reinit
				    	// reloads the database and getCategoryLastIdx supplies the new idx.
				    	ItemCategory cate = new ItemCategory(1, 0, "s_id", 1, 0, strFolderName, "none", "");
				    	cate.idx = -1;
				    	if( G.getMyFolderDB().existCategory(cate) ){
				    		G.showDialog(-1, null, getString(R.string.exist_category),  G.DLG_TYPE_ALERT_OK, MyFolderView.this);
				    	}else if(isNewFolderMode){
				    		if( G.getMyFolderDB().setCategory(cate) ){
				    			G.getMyFolderDB().reinit();
				    			cate.idx = G.getMyFolderDB().getCategoryLastIdx();
				    		}
				    		// If the insert failed, idx is still -1 and no screen opens; otherwise
				    		// the user goes straight to picking contents for the new folder.
				    		if(cate.idx != -1 ){
				    			Intent intent = new Intent(MyFolderView.this, MyFolderInsertContentView.class);
				    			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    			intent.putExtra("cate_idx", cate.idx);
				    			intent.putExtra("cate_info", cate);
				    			pushActivity(intent);
				    		}
				    	}else{
				    		// Rename edits the selected object in place, writes it back and
				    		// refreshes the list.
				    		selected_item.name = strFolderName;
				    		G.getMyFolderDB().updateCategory(selected_item);
				    		UpdateList(true);
				    	}
				    	// Cleared after every path that passes validation, so another action needs
				    	// a fresh selection.
				    	selected_item = null;
					}
				});
				builder.setNegativeButton(R.string.dialog_cancel, null);
				dialog = builder.create();
				// The keyboard is requested 200 ms after the dialog is built, targeting the name
				// field.
				new Handler().postDelayed(new Runnable() { 
					@Override
					public void run() {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				        mgr.showSoftInput(folderName, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 200);
				}break;
			}
		}
		return dialog;
	}

	@Override
	public View OnGetListCellView(CustomListView _view, int position, Object _item, View _convertView) 
	{
		ItemCategory item = (ItemCategory)_item;
		ImageView imgIcon = (ImageView)_convertView.findViewById(R.id.listIcon);
		ImageView imgChevron = (ImageView)_convertView.findViewById(R.id.iconChevron);
		TextView  txtName = (TextView)_convertView.findViewById(R.id.listCellName);
		TextView txtNameEx = (TextView)_convertView.findViewById(R.id.listCellNameEx);
		// Rows with idx -1 are drawn blank, with no icon, name or chevron.
		if( item.idx != -1 ){
			if(imgChevron != null) imgChevron.setVisibility(View.VISIBLE);
			if(imgIcon != null){
				// User categories get a fixed archive icon, download categories a bitmap loaded
				// from their icon field, and any other type no image.
				if(item.type == ItemCategory.CATE_TYPE_USER)
					imgIcon.setImageResource(R.drawable.ic_menu_archive);
				else if(item.type == ItemCategory.CATE_TYPE_DOWNLOAD){
					Bitmap bm = getBitmap(item.icon, true);
					imgIcon.setImageBitmap(bm);
				}else
					imgIcon.setImageBitmap(null);
			}
			if(txtName != null) txtName.setText(item.name);
			// The second line shows the parent category's name only when a parent is attached.
			if(txtNameEx != null && item.parent != null) txtNameEx.setText(item.parent.name);
		}else{
			if(imgChevron != null) imgChevron.setVisibility(View.INVISIBLE);
			if(imgIcon != null) imgIcon.setImageBitmap(null);
			if(txtName != null) txtName.setText("");
			if(txtNameEx != null) txtNameEx.setText("");
		}

		if( position % 2 == 0 )
			_convertView.setBackgroundResource(R.drawable.listcell_bg_my_folder_g);
		else
			_convertView.setBackgroundResource(R.drawable.listcell_bg_my_folder_w);
		
		return _convertView;
	}

	@Override
	public void OnSetListData(CustomListView view, ArrayList<Object> items)
	{
		ArrayList<Object> list_items = new ArrayList<Object>();
		// At the root, categories with parent_idx -1 are left out.
		if( cate_info == null ){
			ArrayList<Object> categorys = G.getMyFolderDB().categorys;
			ItemCategory cate;
			for(Object obj : categorys){
				cate = (ItemCategory)obj;
				if( cate.parent_idx != -1 )
					list_items.add(obj);
			}
		}
		else {
			// The cursor is read row by row into new ItemCategory objects and then closed.
			Cursor result = G.getMyFolderDB().getCategorySub(cate_info);
			if( result != null ){
				if( result.moveToFirst() ) {
					do {
						ItemCategory cate_news = new ItemCategory(result, false);
						list_items.add(cate_news);
					} while (result.moveToNext());
				}
				result.close();
			}
		}
		Object[] obj = list_items.toArray();
		// Sorted with CategoryNameComparator, then appended to the list in that order.
		Arrays.sort(obj, CategoryNameComparator);
	    for(int i=0; i<obj.length ; i++){
	    	items.add(obj[i]);
	    }
	    // pad with empty rows so the list fills the screen
	    int list_cell_num = (getWindowManager().getDefaultDisplay().getHeight()-172) /86;
	    // On an 800-pixel-tall display, (800-172)/86 gives 7 rows; a list that already holds 7 or
	    // more makes len zero or negative, and nothing is added.
	    int len = list_cell_num -  items.size();
	    for(int i = 0 ; i < len  ; i++){
	    	items.add(new ItemCategory());
	    }
	    // Reloading the list drops any selection.
	    selected_item = null;
	}

	/**
	 * Orders by type descending, then by name in reverse String order: types 2 and 1 put type 2
	 * first, and within one type "b" comes before "a".
	 */
	Comparator<Object> CategoryNameComparator = new Comparator<Object>() 
	{
	   @Override    
	   public int compare(Object object1, Object object2) {
		   ItemCategory item1 = (ItemCategory)object1;
		   ItemCategory item2 = (ItemCategory)object2;
	       return ( item1.type == item2.type) ? item2.name.compareTo(item1.name) : item2.type-item1.type;
	   }
	};
	@Override
	protected void onItemClick(View v, int index, ArrayList<Object> items) 
	{
		// Taps on idx -1 rows select nothing.
		selected_item = (ItemCategory)items.get(index);
		if( selected_item.idx == -1 ) selected_item = null;
		else{
			m_nListSelectedIndex = index;
			Intent intent;
			// has_sub == 1 opens another MyFolderView, which runs in sub mode because cate_info is
			// passed; other categories open their contents.
			if(selected_item.has_sub == 1)
				intent = new Intent(this, MyFolderView.class);
			else
				intent = new Intent(this, MyContentView.class);
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("cate_idx", selected_item.idx);
			intent.putExtra("cate_info", selected_item);
			pushActivity(intent);
		}
	}
	@Override
	protected boolean onItemLongClick(int index, ArrayList<Object> items) 
	{
		
		selected_item = (ItemCategory)items.get(index);
		if( selected_item.idx == -1 ) selected_item = null;
		else{
			m_nListSelectedIndex = index;
			// isMenuSelected is reset after opening the menu, so closing it without a choice
			// clears selected_item.
			openOptionsMenu();
			isMenuSelected = false;
		}
		return false;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// G.m_nDialogID holds the id passed to G.showDialog, which tells which yes/no question was
		// answered.
		switch(G.m_nDialogID)
		{
		case G.DLG_ID_DELETE:
			if( which == DialogInterface.BUTTON_POSITIVE ){
				// For download categories, each content file is deleted first, using the path in
				// the cursor's first column, before the category row is removed.
				if( selected_item.type == ItemCategory.CATE_TYPE_DOWNLOAD ){
					Cursor listData = G.getMyFolderDB().getContentOnlyPath(selected_item);
					if (listData.moveToFirst()) {
						do {
							Util.deleteFile(listData.getString(0));
						} while (listData.moveToNext());
					}
					listData.close();
				}
				// Then the row, its icon bitmap and its introduce file are removed, the database
				// is reloaded and the list is rebuilt.
				G.getMyFolderDB().deleteCategory(selected_item);
				delBitmap(selected_item.icon);
				Util.deleteFile(selected_item.introduce);
				G.getMyFolderDB().reinit();
				UpdateList(true);
			}
			break;
		case G.DLG_ID_SET_CLASS:
			if( which == DialogInterface.BUTTON_POSITIVE){
				// The category idx is stored as a decimal string under the my-class settings key.
				Util.setSettingValue(this, getString(R.string.SET_KEY_MY_CLASS_IDX), String.format("%d", selected_item.idx));
				Util.showSimpleMsg(this, String.format(getString(R.string.done_my_class), selected_item.name));
			}
			break;
		}
		// Any answer, including a negative one, ends the action and clears the selection.
		isMenuSelected = false;
		selected_item = null;
	}
}
