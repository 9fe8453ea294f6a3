/*
 * Downloads each item of a JSON download description into nested category folders and reports
 * every step to a Handler as WebViewScreen codes. setDownloadInfo parses the JSON, OnSetListData
 * builds a DownloadInfo from it and fills the list, and runDownload then stores the handler and
 * executes the task. doInBackground looks up or adds each item's category levels, resumes partial
 * files with a Range request, streams the body to disk with progress messages, and ends with
 * CLOSE_DLG plus one of ERROR, CANCEL or COMPLETE. onCancelled shares the stream and connection
 * fields and closes them.
 */
package draterio.inka.co.kr;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import code.inka.co.kr.CustomListView;
import code.inka.co.kr.OnGetListCellViewListener;
import code.inka.co.kr.OnSetListDataListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadController extends AsyncTask<DownloadInfo, Integer, Boolean> implements OnGetListCellViewListener, OnSetListDataListener {
	public static final int DLG_NO_NETWORK_ALERT			= 4100;
	public static final int DLG_CONFIRM_3G_ALERT			= 4101;
	
	
	private Activity activity = null;
	private Handler downloadHandler = null;
	
	private JSONObject downloadJsonInfo = null;
	/**
	 * Written by OnSetListData and polled by doInBackground on the background thread.
	 */
	private volatile DownloadInfo downloadInfo = null;
	
	/**
	 * Checked before each item and before each chunk is written; onCancelled sets it, and
	 * doInBackground clears it at its end.
	 */
	public volatile boolean downloadCancel = false;
	
	/**
	 * The current item's streams and connection are kept in fields so that onCancelled, on the UI
	 * thread, can close them.
	 */
	InputStream inputStream = null;
	BufferedOutputStream outputStream = null;
	HttpURLConnection urlConnection = null;
	
	
	public DownloadController(Activity act, Handler downloadExitEvent) {
		super();
		activity = act;
	}
	
	/**
	 * Drops only the parsed JSON; a DownloadInfo already built by OnSetListData stays.
	 */
	public void clearDownloadInfo() {
		downloadJsonInfo = null;
	}
	
	/**
	 * On malformed JSON the stored info becomes null, so a later OnSetListData adds no rows.
	 */
	public void setDownloadInfo(String jsonString) {
		try {
			downloadJsonInfo = new JSONObject(jsonString);
			
			Log.i("download json string", jsonString);
		} catch (JSONException e) {
			downloadJsonInfo = null;
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes streams left over from an earlier run, stores the handler that gets all messages and
	 * clears the cancel flag before execute. An AsyncTask runs only once, so a second call on the
	 * same instance throws IllegalStateException, which is logged and ignored.
	 */
	public void runDownload(Handler exitHandler) {
		
		if (inputStream!=null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inputStream = null;
		if (outputStream!=null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		outputStream = null;
		
		downloadHandler = exitHandler;
		downloadCancel = false;
		try {
			execute(downloadInfo);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCancelled(Boolean bEndSent) {
		downloadCancel = true;
		
		if ( inputStream != null ) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inputStream = null;
		
		if ( outputStream != null ) {
			try {
				// Buffered bytes are pushed into the partial file, whose length is the resume
				// offset of a later run.
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		outputStream = null;
		
		if ( urlConnection != null ) {
			urlConnection.disconnect();
		}
		urlConnection = null;
		

		// CLOSE_DLG ends the run and CANCEL marks it as cancelled, the same codes doInBackground sends
		// when it ran to its end.
		if (downloadHandler != null && !Boolean.TRUE.equals(bEndSent)) {
			downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_CLOSE_DLG));
			downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_CANCEL));
		}
		
		super.onCancelled(bEndSent);
	}
	

	@Override
	protected Boolean  doInBackground(DownloadInfo... params) {
		// Without a handler no progress or end code could be sent, so nothing is done.
		if (downloadHandler == null) return false;
		
		
		// The info may be built after execute; it is checked once a second for about ten seconds,
		// and the sleeps stop once it appears.
		if ( downloadInfo == null ) {
			for ( int idx=0; idx<10; idx++ ) {
				if ( downloadInfo == null ) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (downloadInfo == null) return false;
		}
		

		boolean bError = false;
		
		// Icon and introduce images are fetched only while a network is connected.
		if (Util.isConnectedNetwork(activity)) {
			// Index 1 is the second category level's icon, or the only level's.
			String icon_path = downloadInfo.icons.get(Math.min(1, downloadInfo.icons.size() - 1));
			G.loadHttpImageFileAndSaved(activity, icon_path, Util.getFilenameFromFilePath(icon_path));
			G.loadHttpImageFileAndSaved(activity, downloadInfo.introduce, Util.getFilenameFromFilePath(downloadInfo.introduce));
		}
		
		Iterator<DownloadItem> it = downloadInfo.contents.iterator();
		while ( it.hasNext() ) {
			if (downloadCancel) break;
			
			
			DownloadItem item = it.next();
			// An entry with no content address is skipped and sends no message.
			if (item.content == null) continue;
			
			// A value of -1 means no network; NO_NETWORK_ALERT is sent and the loop stops as failed.
			int network = Util.getConnectedNetwork(activity);
			if (network == -1) {
				downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_NO_NETWORK_ALERT));
				bError = true;
				break;
			}

			// Files go to base/contents/<idx>/<idx>/..., one folder per category level; with
			// levels whose indexes are 3 and then 7, the path is base/contents/3/7.
			String category_path = G.getBasePath(activity);
			Util.mkdir(category_path);
			category_path += "/contents";
			Util.mkdir(category_path);
			
			ItemCategory category = null;
			// -1 marks the root, and each level is looked up under the previous level's index.
			int parent_idx = -1;
			int nLen = item.downloadInfo.category.size();
			for ( int level=0; level<nLen; level++ ) {
				String category_name = item.downloadInfo.category.get(level);
				String icon = item.downloadInfo.icons.get(level);
				
				// Each level except the last gets 1; the last level, the folder that holds the
				// files, gets 0.
				int itemVisible = level+1<nLen ? 1 : 0;
				

				category = G.getMyFolderDB().getCategory(category_name, parent_idx);
				if (category == null) {
					category = new ItemCategory(0, 0, "0", parent_idx, itemVisible, category_name, icon, item.downloadInfo.introduce);
					// The new row's index is read back as the last stored index, and the cached
					// info for that index is cleared.
					if (G.getMyFolderDB().setCategory(category)) {
						category.idx = G.getMyFolderDB().getCategoryLastIdx();
						
						G.clearCateInfo(activity, category.idx);
					}
				}
				category_path += String.format("/%d", category.idx);
				Util.mkdir(category_path);

				parent_idx = category.idx;
			}
			// This happens only when the item has no category levels, and the item is then
			// skipped.
			if (category == null) continue;

			item.downloadInfo.cate_idx = category.idx;

			item.content_path = category_path + "/" + Util.getFilenameFromFilePath(item.content);
			// A size already stored for this path stands as the expected total unless the server's
			// Content-Range gives one.
			ItemContent itemContent = G.getMyFolderDB().getContent(item.downloadInfo.cate_idx, item.content_path);
			if (itemContent != null) {
				item.size = itemContent.size;
			} else {
				item.size = 0;
			}

			downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_PREPARED, item));
			try {
				item.content = Util.safeUrlEncoder(item.content);
				
				URL url = new URL(item.content);


				urlConnection = (HttpURLConnection) url.openConnection();
				

				File file = new File(item.content_path);
				// The length of the file on disk is the resume offset: 5000 bytes on disk requests
				// bytes=5000-.
				if (!file.exists()) {
					item.downloadedSize = 0;
				} else {
					item.downloadedSize = (int) file.length();
				}
				// Resume a partial download
				if (item.downloadedSize > 0) {
					urlConnection.setRequestProperty("Range", "bytes=" + item.downloadedSize + "-");
				}
				
				urlConnection.setRequestMethod("GET");
				// A read stalled for over 3 s throws IOException, which marks the run as failed
				// and moves on to the next item.
				urlConnection.setReadTimeout(3000);
				urlConnection.setConnectTimeout(3000);
				urlConnection.connect();
				// A server that ignores the Range sends the whole file: it is written from the start.
				if (item.downloadedSize > 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					item.downloadedSize = 0;
				// A partial reply gives its total after the slash, so bytes 5000-9999/10000 sets
				// size to 10000; a total of * is ignored.
				String contentLength = urlConnection.getHeaderField("Content-Range");
				if (contentLength != null) {
					String [] strLength = contentLength.split("/");
					if (strLength.length > 1 && !strLength[1].equals("*")) {
						item.size = (int)Long.parseLong(strLength[1]);
					}
				}
				// Used only when no size is known yet; getContentLength is -1 when the server
				// sends none, and for a 206 reply it counts only the remaining bytes.
				if (item.size == 0) item.size = urlConnection.getContentLength();

				
				// The file is already complete; it is only reported as DONE if it is not yet
				// in the database.
				if (item.downloadedSize != 0 && item.size == item.downloadedSize) {
					if ( -1 == G.getMyFolderDB().getContentIdx(item.downloadInfo.cate_idx, item.content_path) ) {
						downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_DONE, item));
					}
					
					urlConnection.disconnect();
					urlConnection = null;
					
					continue;
				}
				
				
                inputStream = urlConnection.getInputStream();
				// Appends when resuming and truncates the file otherwise.
				outputStream = new BufferedOutputStream(new FileOutputStream(file, item.downloadedSize != 0));

				
				// The buffer is at least 8 KB, or larger if available() already reports more.
				byte[] buffer	= new byte[Math.max(inputStream.available(), 8192)];
				int nValueUI	= 0;
				int nReadSize	= 0;
				nReadSize = inputStream.read( buffer );
				// A read of -1 ends the loop at the end of the stream; a cancel breaks out with
				// the bytes so far kept on disk.
				while (nReadSize > 0) {
					if (downloadCancel) break;

					outputStream.write(buffer, 0, nReadSize);
					item.downloadedSize += nReadSize;
					
					// Short pause between chunks
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// A progress message (DOWNLOAD) is sent about every 12 chunks so the UI queue is not
					// flooded.
					if (nValueUI>10) {
						nValueUI = 0;
						downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_DOWNLOAD, item));
					}
					nValueUI++;
					
					nReadSize = inputStream.read( buffer );
				}

				outputStream.flush();
				
				// The total becomes the bytes actually held, so a cancelled item reports its
				// partial size; DONE follows only without a cancel.
				item.size = item.downloadedSize;
				downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_DOWNLOAD, item));
				if (!downloadCancel) {
					downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_DONE, item));
				}
				
				buffer = null;
			    inputStream.close();
			    inputStream = null;
			    
			    outputStream.flush();
				outputStream.close();
				outputStream = null;
				
				urlConnection.disconnect();
				urlConnection = null;
			} catch (MalformedURLException e) {
				bError = true;
				e.printStackTrace();
			} catch (IOException e) {
				bError = true;
				e.printStackTrace();
			}
			
			
			// After an exception they are still open: closed here.
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlConnection != null) urlConnection.disconnect();
			urlConnection	= null;
			inputStream		= null;
			outputStream	= null;
		}

		// Exactly one end code follows CLOSE_DLG, and ERROR takes precedence, so a failed item
		// reports ERROR even if a cancel was also asked for.
		downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_CLOSE_DLG));
		if ( bError ) {
			downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_ERROR));
		} else {
			if (downloadCancel) {
				downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_CANCEL));
			} else {
				downloadHandler.sendMessage(downloadHandler.obtainMessage(WebViewScreen.DOWNLOAD_HANDLER_COMPLETE));
			}
		}
		downloadCancel = false;
		
		// Returns true once the end codes have been sent; the result itself is reported through
		// the handler codes COMPLETE, CANCEL and ERROR.
		return true;
	}

	@Override
	public View OnGetListCellView(CustomListView _view, int position, Object _item, View _convertView) {
		DownloadItem item = (DownloadItem)_item;
		
		setListCell(_convertView, item);

		return _convertView;
	}

	@Override
	public void OnSetListData(CustomListView viewComponent, ArrayList<Object> listData) {

		if (downloadJsonInfo != null) {
			downloadInfo = new DownloadInfo(downloadJsonInfo);
			if (downloadInfo != null) {
				int len = downloadInfo.contents.size();
				for ( int idx=0; idx<len; idx++ ) {
					listData.add(downloadInfo.contents.get(idx));
				}
			}
		}
	}
	
	
	/**
	 * A missing view id is skipped. For example, 2,500,000 of 10,000,000 bytes shows 25%, and a
	 * size of 0 or -1 shows 0%.
	 */
	private void setListCell(View view, DownloadItem item) {
		TextView listCellName		= (TextView) view.findViewById(R.id.listCellName);
		TextView listCellNameEx		= (TextView) view.findViewById(R.id.listCellNameEx);
		ProgressBar listProgess		= (ProgressBar) view.findViewById(R.id.listProgess);
		TextView listProgessText	= (TextView) view.findViewById(R.id.listProgessText);
		
		if (listCellName != null && item.name != null) listCellName.setText(item.name);
		if (listCellNameEx != null) listCellNameEx.setText(String.format("%s / %s", Util.getFileSizeString(item.downloadedSize), Util.getFileSizeString(item.size)));
		if (listProgess != null) {
			listProgess.setMax(item.size);
			listProgess.setProgress(item.downloadedSize);
		}
		if (listProgessText != null) {
			if (item.size <= 0) {
				listProgessText.setText("0%");
			} else {
				double percent = (double)item.downloadedSize / (double)item.size * 100;
				listProgessText.setText(String.format("%d%%", (int)percent));
			}
		}

		
		view.setFocusable(false);
	}
}
