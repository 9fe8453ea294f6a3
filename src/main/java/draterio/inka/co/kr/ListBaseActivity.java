package draterio.inka.co.kr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import code.inka.co.kr.CustomListView;
import code.inka.co.kr.NavigationView;
import code.inka.co.kr.OnGetListCellViewListener;
import code.inka.co.kr.OnSetListDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the list screens: a title, add and back buttons and a CustomListView in the layout's
 * list area. The list is filled once the subclass has set itself up, and again each time the
 * screen shows after the one above it was popped.
 */
public abstract class ListBaseActivity extends NavigationView implements OnGetListCellViewListener, OnSetListDataListener
{
	protected TextView lbTitle = null;
	protected Button btnAdd = null;
	protected Button btnBack = null;
	protected CustomListView listView = null;
	protected int m_nListSelectedIndex = -1;
	
	/**
	 * Keyed by the icon or introduce URL. Entries stay until delBitmap removes them.
	 */
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	protected void onCreate(Bundle savedInstanceState, int layout, int cellLayoutW, int cellLayoutG)
	{
		super.onCreate(savedInstanceState);
		setContentView(layout);
		
		lbTitle = (TextView)findViewById(R.id.NaviTitle);
		btnAdd = (Button)findViewById(R.id.btnMenuAdd);
		btnBack = (Button)findViewById(R.id.btnMenuBack);
		// Layouts without a back button are allowed.
		if(btnBack != null){
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		
		ViewGroup listArea = (ViewGroup)findViewById(R.id.ListArea);
		// The layout must hold R.id.ListArea. cellLayoutG is used for even rows; 0 means every row
		// uses cellLayoutW.
		listView = new CustomListView(this, listArea, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// listView is read when a click arrives, by which time the constructor has
				// returned and set it.
				ListBaseActivity.this.onItemClick(view, position, listView.GetListData());
			}
		}, cellLayoutW, cellLayoutG);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return ListBaseActivity.this.onItemLongClick(position, listView.GetListData());
			}
		});
		// The list is only filled later, in onPostCreate, so no cell is drawn before the subclass
		// has finished setting up.
		listView.setOnGetListCellViewListener(this);
		listView.setOnSetListDataListener(this);
	}
	
	protected void onCreate(Bundle savedInstanceState, int layout, int cellLayout)
	{
		onCreate(savedInstanceState, layout, cellLayout, 0);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after the subclass's onCreate has returned, so its fields are ready
		// for OnSetListData.
		UpdateList(true);
	}
	
	@Override
	public void onResumeFunc()
	{
		// Refilled because the screen above may have changed the data.
		UpdateList(true);
	}
	
	public void UpdateList(boolean reload)
	{
		if(listView != null)
			listView.UpdateList(reload);
	}
	
	public CustomListView GetListView()
	{
		return listView;
	}
	
	public ArrayList<Object> GetListDatas()
	{
		return listView.GetListData();
	}
	
	protected void onItemClick(View v, int index, ArrayList<Object> items)
	{
	}
	
	protected boolean onItemLongClick(int index, ArrayList<Object> items)
	{
		return false;
	}
	
	/**
	 * The image saved under the cate folder for an icon or introduce URL; kept in memory when
	 * bCache is set. Null when it was never saved.
	 */
	protected Bitmap getBitmap(String path, boolean bCache)
	{
		if(path == null || path.length() == 0)
			return null;
		Bitmap bm = bitmaps.get(path);
		if(bm == null){
			// Looked up by the last path segment only, so two URLs ending in the same file name
			// share one file.
			bm = G.loadImageFile(this, Util.getFilenameFromFilePath(path));
			// Failed loads are not cached, so the next call tries the file again.
			if(bCache && bm != null)
				bitmaps.put(path, bm);
		}
		return bm;
	}
	
	/**
	 * Forgets the image of an icon URL and deletes its saved file.
	 */
	protected void delBitmap(String path)
	{
		if(path == null || path.length() == 0)
			return;
		bitmaps.remove(path);
		String filepath = G.getCatePath(this, 0);
		// Icon files lie in the folder that holds cate 0's path, under the URL's last path
		// segment.
		Util.deleteFile(new File(filepath).getParent() + "/" + Util.getFilenameFromFilePath(path));
	}
}
