/*
 * Shows the contents of one folder in a list with an embedded player, and handles the menus and
 * dialogs for that folder. onCreate takes the folder from the intent extras, either as a
 * parcelable or by looking its index up in G.getMyFolderDB(). OnSetListData builds the rows from
 * the folder's index array, sorts them by name and pads the list with blank rows, which carry idx
 * -1. A list tap hands the row to MediaPlayerController, and a long press or a menu choice copies
 * the selected row into m_action_item before a confirmation dialog opens. onClick(DialogInterface)
 * carries out the action the user confirmed, and onDestroy writes playback times back for every
 * row that was played.
 */
package draterio.inka.co.kr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.inka.co.kr.CustomListView;
import code.inka.co.kr.LMS_Module;

import com.privofen.ncg.player.Ncg2Exception;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyContentView extends ListBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener
{
	protected ItemCategory cate_info = null;	//폴더정보
	protected int m_nCateIdx = -1;				//폴더 IDX
	protected int m_nCateType = 0;				//폴더 종류, 0 : 내강의함, 1:사용자폴더, 2:즐겨찾기, 3:강의실
	protected HashMap<Integer, String> iconPath = new HashMap<Integer, String>();
	/**
	 * Holds the rows whose setItem call succeeded in onItemClick; onDestroy passes each one to
	 * updateContentTime, then clears the set and drops it.
	 */
	protected Set<Object> modifiedContents = new HashSet<Object>();
	
	protected View selectedListCell = null;
	
	protected ItemContent m_selected_item = null;			//선택된 Item
	/**
	 * Copied from m_selected_item when a menu item is chosen, so the dialog callback acts on the
	 * row the menu was opened for even if the selection is cleared or changed meanwhile.
	 */
	protected ItemContent m_action_item = null;				//메뉴 동작 대상이 되는 Item
	
	protected MediaPlayerController mplayerView = null;
	
	/**
	 * Cleared by each accepted tap and set again by a delayed handler: after 1000 ms, after 100 ms
	 * once playback starts, or after 500 ms when playDone is pressed.
	 */
	protected boolean m_bEnableListClicked = true;			//List더블클릭 방지
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.layout_my_content, R.layout.listcell_my_content_w, R.layout.listcell_my_content_g);
		
		//초기 화면 설정
		m_selected_item = null;
		
		// A parcelable "cate_info" wins; otherwise "cate_idx" is looked up. For example, extras
		// holding only cate_idx=5 set m_nCateIdx to 5 and load category 5 with its type. With
		// neither extra, cate_info stays null and the type stays 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			cate_info = (ItemCategory)bundle.getParcelable("cate_info");
			if(cate_info != null)
			{
				m_nCateIdx = cate_info.idx;
				m_nCateType = cate_info.type;
			} 
			else
			{
				m_nCateIdx = bundle.getInt("cate_idx", -1);
				if(m_nCateIdx != -1)
					cate_info = G.getMyFolderDB().getCategory(m_nCateIdx);
				if(cate_info != null)
					m_nCateType = cate_info.type;
			}
		}
		
		if(lbTitle != null && cate_info != null){
			lbTitle.setText(cate_info.name);
		}
		
		// Only user folders may add contents. INVISIBLE hides the button but keeps its space in
		// the layout.
		if(btnAdd != null)
		{
			if(cate_info == null)
				btnAdd.setVisibility(View.INVISIBLE);
			else if(cate_info.type != ItemCategory.CATE_TYPE_USER){
				btnAdd.setVisibility(View.INVISIBLE);
			} 
			else 
			{
				btnAdd.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						addContents();
					}	
				});
			}
		}
		
		if(listView != null)
		{
			listView.setDivider(null);
			listView.setSelected(true);
		}
		
		// Without a category the controller gets m_nCateType, which is still 0 unless a lookup
		// succeeded.
		if(cate_info != null)
			mplayerView = new MediaPlayerController(this, listView, cate_info.type);
		else
			mplayerView = new MediaPlayerController(this, listView, m_nCateType);
		// This class receives the controller's view clicks; onClick(View) handles playDone.
		mplayerView.setOnClickListener(this);
		
		init_func.run();
	}
	
	@Override
	protected void onDestroy()
	{
		if(mplayerView != null)
			mplayerView.release();
		mplayerView = null;
		
		// Saves the times of played rows before the base class tears the activity down.
		if(!modifiedContents.isEmpty())
		{
			Iterator<Object> it = modifiedContents.iterator();
			while(it.hasNext())
			{
				ItemContent item = (ItemContent)it.next();
				G.getMyFolderDB().updateContentTime(item);
			}
			modifiedContents.clear();
			modifiedContents = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * 시작될때
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(mplayerView != null)
			mplayerView.onResume();
	}
	
	@Override
    public void onStop()
    {
		if(mplayerView != null)
			mplayerView.onStop();
		super.onStop();
    }
	
	/**
	 * 다이얼로그 표시
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Uses getParent(), the hosting activity, as the dialog context; the rename layout below
		// is inflated the same way.
		AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
		
		// G.checkAlertDialog handles shared dialog ids first. Only when it returns null does this
		// class build its own dialog; DLG_TYPE_FOLDER_NAME is the rename dialog.
		Dialog dialog = G.checkAlertDialog(id, builder, this);
		if(dialog == null){
			
			final LinearLayout linear;
			final EditText folderName;
			
			switch(id){
			
			case G.DLG_TYPE_FOLDER_NAME:
				linear = (LinearLayout)View.inflate(getParent(), R.layout.dialog_folder_name, null);
				folderName = (EditText) linear.findViewById(R.id.ed_folder_name);
				
				if(cate_info != null){
					folderName.setText(cate_info.name);
				}
				
				builder.setMessage(R.string.folder_input_title);
				builder.setView(linear);
				builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The trimmed name must be 1 to 63 characters long and contain no
						// backslash or single quote; otherwise an alert is shown and nothing
						// changes. For example, "  Math " becomes "Math", which passes.
						String strFolderName = folderName.getText().toString().trim();
						
						if(strFolderName.length() <= 0){
							G.showDialog(-1, null, getString(R.string.empty_folder_name), G.DLG_TYPE_ALERT_OK, MyContentView.this);
						}else if(strFolderName.length() >= 64){
							G.showDialog(-1, null, getString(R.string.too_long_folder_name), G.DLG_TYPE_ALERT_OK, MyContentView.this);
						}else if(strFolderName.contains("\\") || strFolderName.contains("'")){
							G.showDialog(-1, null, getString(R.string.not_support_char), G.DLG_TYPE_ALERT_OK, MyContentView.this);
						}else{
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
							mgr.hideSoftInputFromWindow(folderName.getWindowToken(), 0);	
							
							// A probe category with the new name and idx -1 goes to existCategory.
							// If that reports a match, an alert is shown; otherwise cate_info is
							// renamed in place, saved through updateCategory and the title is
							// refreshed.
							if(cate_info != null)
							{
								ItemCategory newItemCategory = new ItemCategory(
										1, 0, "s_id", 1, 0, //m_nType 폴더구분 0:내강의함, 1:사용자 카테고리, 2:즐겨찾기, 3:강의실
										strFolderName, "none", ""
									);
								
								newItemCategory.idx = -1;
								
								if(G.getMyFolderDB().existCategory(newItemCategory)){
									G.showDialog(-1, null, getString(R.string.exist_category), G.DLG_TYPE_ALERT_OK, MyContentView.this);
								}else{
									cate_info.name = strFolderName;
									G.getMyFolderDB().updateCategory(cate_info);
									
									if(lbTitle != null){
										lbTitle.setText(cate_info.name);
									}
								}
							}
						}

						
					}
				});
				
				builder.setNegativeButton(R.string.dialog_cancel, null);
				dialog = builder.create();
				
				//키패드 바로 올라오도록 key pad추가
				Handler mHandler = new Handler();
			    mHandler.postDelayed(new Runnable() {
			    	public void run() {
			    		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			    		mgr.showSoftInput(folderName,InputMethodManager.SHOW_IMPLICIT); 
			    	}
			    }, 200);
				
				break;
				
			// Ids not handled by G.checkAlertDialog or this switch produce no dialog.
			default:
				dialog = null;
				break;
			}
		}
		
		return dialog;
	}
	
	/**
	 * Each array holds five 0/1 flags for G.changeOptionMenuEnable. onPrepareOptionsMenu always
	 * overwrites slot 4, and slot 1 of the Selected arrays, from the playing state, so only the
	 * other slots keep these starting values.
	 */
	private int menuDownlistNoSelected[] = {0,1,0,1,0};
	private int menuDownlistSelected[] = {0,1,0,1,1};
	
	private int menuUserlistNoSelected[] = {1,1,1,1,0};
	private int menuUserlistSelected[] = {0,1,0,0,1};
	
	private int menuBookmarkNoSelected[] = {0,1,0,1,0};
	private int menuBookmarkSelected[] = {0,1,0,1,1};
	
	/**
	 * Set when a menu item is chosen, so onOptionsMenuClosed knows to keep the selection.
	 */
	private boolean m_isMenuSelected = false;
	
    /**
     * Option Menu
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }
	
	@Override
	public void onBackPressed()
	{
		// The player gets first chance at Back; the activity handles it only when the player
		// returns false or is absent.
		m_selected_item = null;
		
		if(mplayerView == null)
			super.onBackPressed();
		else if(!mplayerView.onBackPressed())
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Reset on every preparation; only onOptionsItemSelected sets it true.
		m_isMenuSelected = false;

		boolean bIsPlaying;
		if(mplayerView == null)
			bIsPlaying = false;
		else
			bIsPlaying = mplayerView.isPlaying();
		
		// Flags are recalculated only when a folder is known; otherwise G.setOptionMenuEnable uses
		// whatever G last held. For example, a download folder with a selected row during playback
		// gives {0,0,0,1,1}.
		if(cate_info != null || m_nCateIdx != -1)
		{
			if(m_nCateType == ItemCategory.CATE_TYPE_DOWNLOAD)		//내강의함
			{
				if(m_selected_item == null)
				{
					menuDownlistNoSelected[4] = (bIsPlaying ? 1 : 0); //삭제
					G.changeOptionMenuEnable(menuDownlistNoSelected, this);
					// Menu item 1 is relabeled as delete all or delete, so this depends on the
					// item order in option_menu.
					menu.getItem(1).setTitle(R.string.del_all);
						
				} else {
					menuDownlistSelected[1] = (bIsPlaying ? 0 : 1); //분류
					menuDownlistSelected[4] = (bIsPlaying ? 1 : 0); //삭제
						
					G.changeOptionMenuEnable(menuDownlistSelected, this);
					menu.getItem(1).setTitle(R.string.del);
				}
			} 
			else if(m_nCateType == ItemCategory.CATE_TYPE_USER) //사용자폴더인경우 
			{
				if(m_selected_item == null)
				{
					menuUserlistNoSelected[4] = (bIsPlaying ? 1 : 0); //삭제
					G.changeOptionMenuEnable(menuUserlistNoSelected, this);
					menu.getItem(1).setTitle(R.string.del_all);
				} else {
					menuUserlistSelected[1] = (bIsPlaying ? 0 : 1); //분류
					menuUserlistSelected[4] = (bIsPlaying ? 1 : 0); //삭제
	
					G.changeOptionMenuEnable(menuUserlistSelected, this);
					menu.getItem(1).setTitle(R.string.del);
				}
			} else { //즐겨찾기, 강의실
				if(m_selected_item == null)
				{
					// Slot 4 becomes 1 only while playing and only when the folder is not the
					// bookmark type.
					menuBookmarkNoSelected[4] = (bIsPlaying && m_nCateType != ItemCategory.CATE_TYPE_BOOKMARK ? 1 : 0); //삭제
					G.changeOptionMenuEnable(menuBookmarkNoSelected, this);
					menu.getItem(1).setTitle(R.string.del_all);
				} else {
					menuBookmarkSelected[1] = (bIsPlaying ? 0 : 1); //분류
					menuBookmarkSelected[4] = (bIsPlaying && m_nCateType != ItemCategory.CATE_TYPE_BOOKMARK ? 1 : 0); //삭제
	
					G.changeOptionMenuEnable(menuBookmarkSelected, this);
					menu.getItem(1).setTitle(R.string.del);
				}
			}
		}
		// Applies the flags chosen above to the menu.
		G.setOptionMenuEnable(menu, this);
		return true;
	}
	
	/**
	 * 리스트에 추가 기능
	 */
	protected void addContents()
	{
		// Only a user folder with a known index may open the insert screen.
		if(cate_info == null || cate_info.type != ItemCategory.CATE_TYPE_USER || m_nCateIdx == -1)
			return;
		
		Intent intent = new Intent(this, MyFolderInsertContentView.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing insert screen forward instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("cate_idx", m_nCateIdx);
		intent.putExtra("cate_info", cate_info);
		pushActivity(intent);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Tells onOptionsMenuClosed that a choice was made, so the selection survives.
		m_isMenuSelected = true;
		m_action_item = m_selected_item;
		
		switch(item.getItemId())
		{
		case R.id.optMenuAdd: //추가하기
			addContents();
			break;
						
		case R.id.optMenuDel: //삭제하기
			
			// With no row selected, delete means deleting the whole folder.
			if(m_action_item == null)
			{
				String msg = String.format(getString(R.string.is_del_all), cate_info.name);
				G.showDialog(G.DLG_ID_DELETE_ALL, null, msg , G.DLG_TYPE_ALERT_YES_NO, this);
			}
			else
			{
				// A selected row cannot be deleted while the player is playing; an alert is shown
				// instead.
				if(mplayerView.isPlaying())
				{
					G.showDialog(101, null, "재생중인 파일은 삭제하실 수 없습니다.", G.DLG_TYPE_ALERT_OK, this);
				}
				else
				{
					String msg = String.format(getString(R.string.is_del), m_action_item.name);
					G.showDialog(G.DLG_ID_DELETE, null, msg, G.DLG_TYPE_ALERT_YES_NO, this);
				}
			}
			break;
			
		case R.id.optMenuRename: //이름 변경하기
			if(cate_info != null)
			{
				// Rename applies only to a user folder with no row selected. removeDialog forces
				// onCreateDialog to run again, so the field shows the current name rather than a
				// cached dialog.
				if(cate_info.type == ItemCategory.CATE_TYPE_USER && m_action_item == null)
				{
					removeDialog(G.DLG_TYPE_FOLDER_NAME);
					showDialog(G.DLG_TYPE_FOLDER_NAME);
				}
			}
			break;
			
		case R.id.optMenuClassroom: //내 강의실로 설정하기
			if(cate_info != null)
			{
				String msg = String.format(getString(R.string.is_set_myclass), cate_info.name);
				G.showDialog(G.DLG_ID_SET_CLASS, null, msg, G.DLG_TYPE_ALERT_YES_NO, this);
			}
			break;
			
		case R.id.optMenuBookMark: //북마크하기
			
			if(m_action_item != null)
			{
				// The extension check ignores case. MP3 files on OpenCore get a message; otherwise
				// playback pauses and onClick(DialogInterface) resumes it whatever the user
				// answers.
				if(Util.getExtension(m_action_item.path).toLowerCase().compareTo("mp3") == 0 && Util.isOpenCore())
				{
					Util.showSimpleMsg(this, R.string.alert_opencore);
				}
				else
				{
					mplayerView.setPlayerPlay(false);
					
					String msg = String.format(getString(R.string.is_add_bookmark), m_action_item.name);
					G.showDialog(G.DLG_ID_ADD_BOOKMARK, null, msg, G.DLG_TYPE_ALERT_YES_NO, this);
				}
			}
			break;
			
		}
		
		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		// Keeps the selection if a menu item was chosen or the player is playing; otherwise the
		// long-pressed row is dropped.
		boolean bIsPalying = false;
		try{
			if(mplayerView == null)
				bIsPalying = false;
			else
				bIsPalying = mplayerView.isPlaying();
		} catch(NullPointerException e){
		}
		
		if(!m_isMenuSelected && !bIsPalying)
			m_selected_item = null;
		
		m_isMenuSelected = false;
	}
	
	/**
	 * 컨피규레이션 변경시 오버라이드
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("MediaPlayView", String.format("newConfig.orientation %d", newConfig.orientation));
		mplayerView.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * 남은 영역 비우기
	 */
	protected void makeEmptyItems(ArrayList<Object> _items)
	{
		// Treats a row as 86 pixels and reserves two rows. A display 800 pixels tall gives
		// (800-172)/86 = 7 rows, so 3 real items get 4 blanks. If there are more items than rows,
		// len is negative and nothing is added.
		int list_cell_num = (getWindowManager().getDefaultDisplay().getHeight() - 86*2)/86;
		int len = list_cell_num - _items.size();
		for(int i=0; i<len; i++)
		{
			_items.add(new ItemContent());
		}
	}
	
	/***********************************************************************************
    리스트콜백 정의
	***********************************************************************************/
	Runnable init_func = new Runnable()
	{
		public void run()
		{
			// Hides the player area whenever a folder index is set.
			if(m_nCateIdx >= 0)
			{
				mplayerView.hidePlayerArea();
			}
		}		
	};
	
	Comparator<Object> ContentNameComparator = new Comparator<Object>()
	{
		public int compare(Object object1, Object object2)
		{
			ItemContent c1 = (ItemContent)object1;
			ItemContent c2 = (ItemContent)object2;
			
			// Compares c2 with c1, so names sort in descending order, with "B" before "A".
			return c2.name.compareTo(c1.name);
		}
	};
	
	
	public void OnSetListData(CustomListView _view, ArrayList<Object> _items)
	{
		if(m_nCateIdx >= 0)
		{
			// The index array ends at the first 0 entry. Each index is found by a linear search of
			// all contents, and indexes with no match are skipped.
			int[] list_idx = G.readCateInfo(this, m_nCateIdx);
			ArrayList<Object> contents = G.getMyFolderDB().contents;
			
			ArrayList<Object> list_items = new ArrayList<Object>();
			int len = list_idx.length;
			int i = 0;
			for(i = 0; i<len && list_idx[i] != 0; i++)
			{
				Iterator<Object> iterator = contents.iterator();
				ItemContent item;
				while(iterator.hasNext())
				{
					item = (ItemContent)iterator.next();
					if(item.idx == list_idx[i])
					{
						list_items.add(item);
						break;
					}
				}
			}
			
            // Sorts the found rows by name, appends them, then pads the list with blank rows.
            Object[] sorted = list_items.toArray();
            Arrays.sort(sorted, ContentNameComparator);
            for(i = 0; i<sorted.length; i++)
            	_items.add(sorted[i]);
			
			makeEmptyItems(_items);
		}
	}
	
	/**
	 * 리스트 셀 그려주기
	 */
	public View OnGetListCellView(CustomListView _view, int position, Object _item, View _convertView)
	{
		ItemContent item = (ItemContent)_item;
		
		TextView txtName		= (TextView) 	_convertView.findViewById(R.id.listCellName);
		TextView extName		= (TextView) 	_convertView.findViewById(R.id.listCellExt);
		ImageView imgIcon		= (ImageView) 	_convertView.findViewById(R.id.listIcon);
		ImageView imgThumb		= (ImageView) 	_convertView.findViewById(R.id.imgThumb);
		TextView startTime		= (TextView) 	_convertView.findViewById(R.id.listCellStartT);
		TextView endTime		= (TextView) 	_convertView.findViewById(R.id.listCellStartE);
		ProgressBar progress	= (ProgressBar) _convertView.findViewById(R.id.listProgess);
		
		// The bookmark folder shows a thumbnail on the progress bar; other folders hide it.
		if(imgThumb != null)
		{
			// In the bookmark pseudo-folder the bookmark thumbnails are shown on the progress bar.
			if(m_nCateIdx == ItemCategory.CATE_IDX_BOOKMARK)
				imgThumb.setVisibility(View.VISIBLE);
			else
				imgThumb.setVisibility(View.GONE);
		}
		
		// Rows with idx -1 are padding, and the else branch blanks them.
		if(item.idx != -1)
		{
			// The icon and the category label come from the category that the content belongs to.
			ItemCategory category = G.getMyFolderDB().getCategory(item);
			if(category != null)
			{
				if(imgIcon != null)
					imgIcon.setImageBitmap(getBitmap(category.icon,false));
				if(extName != null)
					extName.setText(category.name);
			}
			
			if(m_nCateIdx == ItemCategory.CATE_IDX_BOOKMARK)	// 북마크
			{
				if(progress != null)
					progress.setVisibility(View.VISIBLE);
				if(startTime != null)
					startTime.setVisibility(View.INVISIBLE);
				if(endTime != null)
					endTime.setVisibility(View.VISIBLE);
				if(txtName != null)
					txtName.setText(item.name);
				if(endTime != null)
					endTime.setText(Util.msecInt2timeValue(item.duration));
				
				if(progress != null)
				{
					progress.setVisibility(View.VISIBLE);
					progress.setMax(100);
					progress.setProgress(0);
					
					int nPos = 0;
					// The left margin is time*100/duration*1.18 + 3, with the time in the same
					// unit as duration. For example, time 30000 and duration 60000 give 50*1.18+3
					// = 62. When the duration is 0 the margin stays 0.
					if(item.duration > 0)
					{
						float nUnit = 1.18f;
						float fVal = MyBookmarkView.getBookmarkTimeByIndex(position)*100.f;
						nPos = (int)( fVal/item.duration*nUnit + 3.f);
					}
					
					// Anchors the thumbnail to the bottom-left of the progress bar, shifted right
					// by nPos.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.listProgess);
					lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.listProgess);
					lp.leftMargin = nPos;
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					
					imgThumb.setLayoutParams(lp);
				}
			} 
			else
			{
				// Other folders show the lms value both as "n%" text and as the bar's progress out
				// of 100.
				if(progress != null)
					progress.setVisibility(View.VISIBLE);
				if(startTime != null)
					startTime.setVisibility(View.VISIBLE);
				if(endTime != null)
					endTime.setVisibility(View.VISIBLE);
				if(txtName != null)
					txtName.setText(item.name);
				if(startTime != null)
					startTime.setText(String.format("%d%%", item.lms));
				if(endTime != null)
					endTime.setText(Util.msecInt2timeValue(item.duration));

				if(progress != null)
				{
					progress.setVisibility(View.VISIBLE);
					progress.setMax(100);
					progress.setProgress(item.lms);
				}
			}
		}
		else
		{
			if(progress != null)
				progress.setVisibility(View.INVISIBLE);
			if(startTime != null)
				startTime.setVisibility(View.INVISIBLE);
			if(endTime != null)
				endTime.setVisibility(View.INVISIBLE);
			if(imgThumb != null)
				imgThumb.setVisibility(View.INVISIBLE);
			
			if(imgIcon != null)
				imgIcon.setImageBitmap(null);
			if(txtName != null)
				txtName.setText("");
			if(extName != null)
				extName.setText("");
		}
		
		// Even positions get the g background and odd positions the w background, whether the row
		// is real or blank.
		if((position%2) == 0)
			_convertView.setBackgroundResource(R.drawable.listcell_bg_my_folder_g);
		else
			_convertView.setBackgroundResource(R.drawable.listcell_bg_my_folder_w);
		
		return _convertView;
	}
	
	/**
	 * List 더블클릭 처리 & 해당 재생화면으로 이동
	 */
	@Override
	protected void onItemClick(View v, int index, ArrayList<Object> items)
	{
		// Ignores taps until the delayed handler re-enables them, which prevents a double tap from
		// acting twice.
		if(m_bEnableListClicked)
		{
			m_bEnableListClicked = false;
			
			
			// 일정시간후 list클릭 가능하도록 등록.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					m_bEnableListClicked = true;
				}
			}, 1000);
			
			// Tapping a blank row only clears the selection.
			m_selected_item = (ItemContent)items.get(index);
			if(m_selected_item.idx == -1)
				m_selected_item = null;
			else{
				m_nListSelectedIndex = index;
				
				// When setItem accepts the row, the row is recorded for the time update. After 100
				// ms the list is moved back to the tapped index and taps are enabled again.
				if(mplayerView.setItem(items, index))
				{
					modifiedContents.add(m_selected_item);
					
					// 일정시간후 list를 현재 selection으로(탭되기전 selection으로 변경되는 현상 방지)
					new Handler().postDelayed(new Runnable()
							{
								public void run()
								{
									GetListView().setSelection(m_nListSelectedIndex);
									m_bEnableListClicked = true;
								}
							}, 100);
				}
			}			
		}
	}
	
	/**
	 * List 롱클릭 처리
	 */
	@Override
	protected boolean onItemLongClick(int index, ArrayList<Object> items){
		// A long press on a real row opens the options menu for it; blank rows clear the
		// selection. Returning false leaves the event unconsumed.
		m_selected_item = (ItemContent)items.get(index);
		
		if(m_selected_item.idx == -1)
			m_selected_item = null;
		else
			openOptionsMenu();
		
		return false;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		// The handler dispatches on G.m_nDialogID, the id passed as the first argument to
		// G.showDialog. Its cases match the calls in onOptionsItemSelected.
		switch(G.m_nDialogID)
		{
		// BUTTON1 is the positive button. In a download folder, the license (failures are only
		// logged), the file, the LMS data and the DB row are removed. In every folder type, the
		// row is then dropped from the folder's index list and the list is refreshed.
		case G.DLG_ID_DELETE:		// 선택적 삭제
			if(which == DialogInterface.BUTTON1)
			{
				if(cate_info != null && cate_info.type == ItemCategory.CATE_TYPE_DOWNLOAD)
				{
					try {
						G.getNcgAgent(this).removeLicenseByPath(m_action_item.path);
					} catch (Ncg2Exception e) {
						e.printStackTrace();
					}
					Util.deleteFile(m_action_item.path);
					// 연속학습 관련 정보삭제
					LMS_Module.delete(m_action_item.path, this);
					G.getMyFolderDB().deleteContent(m_action_item.idx);
				}
				G.deleteCateInfo(this, m_nCateIdx, m_action_item.idx);
				UpdateList(true);

                Util.showSimpleMsg(this, String.format(getString(R.string.done_del), m_action_item.name));

				
				m_selected_item = null;
			}
			break;
		
		// Empties the folder's index list. A download folder also removes the license and file for
		// every row currently in the list, then clears and reloads the DB contents.
		case G.DLG_ID_DELETE_ALL:		// 전체삭제
			if(which == DialogInterface.BUTTON1)
			{
				if(cate_info == null)
				{
                    Util.showSimpleMsg(this, "폴더 정보가 설정되지 않았습니다.");
					return;
				}
				
				G.clearCateInfo(this, cate_info.idx);
				
				if(cate_info.type == ItemCategory.CATE_TYPE_DOWNLOAD)
				{
					ArrayList<Object> items = listView.GetListData();
					int len = items.size();
					ItemContent item;
					for(int i=0; i<len; i++)
					{
						item = (ItemContent)items.get(i);
						try {
							G.getNcgAgent(this).removeLicenseByPath(item.path);
						} catch (Ncg2Exception e) {
							e.printStackTrace();
						}
						Util.deleteFile(item.path);
					}
					
					G.getMyFolderDB().clearContent(cate_info.idx);
					G.getMyFolderDB().reinit();
				}

                Util.showSimpleMsg(this, String.format(getString(R.string.done_del_all), cate_info.name));

				UpdateList(true);
			}
			break;
			
		// Stores the folder index as a decimal string under the "my class" setting key.
		case G.DLG_ID_SET_CLASS: 	// 내 강의실로 설정
			if(which == DialogInterface.BUTTON1)
			{
				Util.setSettingValue(this, getString(R.string.SET_KEY_MY_CLASS_IDX), String.format("%d", m_nCateIdx));
				Util.showSimpleMsg(this, String.format(getString(R.string.done_my_class), cate_info.name));
			}
			break;
			
		case G.DLG_ID_ADD_BOOKMARK: 	// 북마크 추가
			if(which == DialogInterface.BUTTON1)
			{
				MyBookmarkView.setBookmark(this, m_action_item);
                Util.showSimpleMsg(this, String.format(getString(R.string.done_add_bookmark), m_action_item.name));
			}
			// Resumes the playback that was paused before the bookmark dialog opened, whichever
			// button was pressed.
			mplayerView.setPlayerPlay(true);
			break;
			
		}
	}
	
    /**
     * 뷰 클릭 처리
     */
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// Ending playback clears the selection and blocks taps for 500 ms. A played-list folder is
		// also reloaded.
		case R.id.playDone:
			m_selected_item = null;
			m_bEnableListClicked = false;
			if(m_nCateType == ItemCategory.CATE_TYPE_PLAYEDLIST)
			{
				//강의실 목록은 list를 강제로 갱신 하도록 함
				UpdateList(true);
			}
			
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					m_bEnableListClicked = true;
				}
			}, 500);
			
			break;
		}
	}
    
}
