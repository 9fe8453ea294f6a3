/*
 * Parses a download description JSON into numbered category levels with their icons, an introduce
 * value, and a contents array turned into DownloadItem objects that point back to this info. A
 * missing contents array or an unreadable entry is logged and skipped.
 */
package draterio.inka.co.kr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DownloadInfo{
	/**
	 * Stays -1 here; the download task sets it to the index of the last category level.
	 */
	public int cate_idx							= -1;
	public ArrayList<String> category			= new ArrayList<String>();
	public ArrayList<String> icons				= new ArrayList<String>();
	public String introduce						= null;
	public String name							= null;	
	public String content						= null;
	public ArrayList<DownloadItem> contents		= new ArrayList<DownloadItem>();
	
	
	DownloadInfo(JSONObject obj) {
		String cate = null;
		String iconPath = null;
		int cate_deps = 1;
		// Read cate_1, cate_2, ... until the first missing one
		while (true) {
			// Levels start at 1: with cate_1 and cate_2 present and cate_3 absent, two levels are
			// read. icons keeps the same length as category because a missing icon is stored as an
			// empty string.
			cate = Util.getStringFromJSON(obj, String.format("cate_%d", cate_deps));
			
			iconPath = Util.getStringFromJSON(obj, String.format("icon_%d", cate_deps));
			
			if (cate == null) {
				break;
			}
			
			category.add(cate);
			icons.add(iconPath==null ? "" : iconPath);
			
			cate_deps++;
		}
		
		introduce = Util.getStringFromJSON(obj, "introduce");
		
		
		JSONArray 	json_contents = null;
		try {
			json_contents = obj.getJSONArray("contents");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (json_contents == null) return;
		int cnt = json_contents.length();
		for (int idx=0; idx<cnt; idx++) {
			JSONObject obj_content = null;
			try {
				obj_content = json_contents.getJSONObject(idx);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (obj_content == null) continue;
			// The array position becomes the id, so skipped entries leave gaps in the ids.
			DownloadItem content_item = new DownloadItem(this, obj_content, idx);
			
			contents.add(content_item);
		}
	}
}
