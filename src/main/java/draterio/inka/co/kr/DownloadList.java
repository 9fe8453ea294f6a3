/*
 * List view for download items. The full constructor sizes the list from the screen, and
 * addDownloadItem appends to the inherited items collection.
 */
package draterio.inka.co.kr;

import android.content.Context;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import code.inka.co.kr.CustomListView;

public class DownloadList extends CustomListView {
	public DownloadList(Context context) {
		super(context);
	}
	
	
	public DownloadList(Context _context, ViewGroup _viewContainer, AdapterView.OnItemClickListener _listClickListener, int cell_res_layout) {
		super(_context, _viewContainer, _listClickListener, cell_res_layout);
		
		WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		
		// List height is three quarters of the shorter screen side
		ViewGroup.LayoutParams vl = getLayoutParams();
		// On a 1080 by 1920 display this gives 810 pixels.
		vl.height = (int)(Math.min(disp.getHeight(), disp.getWidth()) * 0.75);
		setLayoutParams(vl);
	}
	
	public void addDownloadItem(DownloadItem item) {
		items.add(item);
	}
}
