/*
 * One downloadable file read from a JSON entry. It keeps its parent DownloadInfo, its array
 * position as id, and the sizes and local path that the download task fills in.
 */
package draterio.inka.co.kr;

import org.json.JSONObject;

class DownloadItem {
	public DownloadInfo downloadInfo 	= null;
	public int id		 				= -1;
	public String name	 				= null;
	public String content	 			= null;
	public int size						= 0;
	public int downloadedSize			= 0;
	
	public String content_path			= null;
	
	
	
	public DownloadItem(DownloadInfo downloadInfo, JSONObject obj, int id) {
		this.downloadInfo = downloadInfo;
		this.id = id;

		name = Util.getStringFromJSON(obj, "name");
		content = Util.getStringFromJSON(obj, "content");
	}
}
