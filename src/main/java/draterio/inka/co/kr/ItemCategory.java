/*
 * A category record that is passed between Android components as a Parcelable and built from
 * database cursor rows. writeToParcel and readFromParcel must keep the same field order: idx,
 * type, parent_idx, has_sub, name, icon, introduce. The cursor constructors read those seven
 * columns by position, and a joined parent row when asked.
 */
package draterio.inka.co.kr;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

class ItemCategory implements Parcelable {
	public int has_sub;
	public int parent_idx;
	public int type;
	public int idx;
	public String introduce;
	public String icon; // icon_path
	public String name;	
	/**
	 * Set only by the cursor constructor with bHasParent; it is not written to the parcel, so it
	 * is null after unparceling.
	 */
	public ItemCategory parent = null;
	
	
	public static final int CATE_TYPE_DOWNLOAD = 0;
	public static final int CATE_TYPE_USER = 1;
	public static final int CATE_TYPE_BOOKMARK = 2;
	public static final int CATE_TYPE_PLAYEDLIST = 3;
	public static final int CATE_IDX_BOOKMARK = -20;
	public static final int CATE_IDX_BOOKMARK_TIME = -40;
	public static final int CATE_IDX_PLAYED_LIST = -30;
	public static final int CATE_IDX_USER_FOLDER = -10;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(idx);
		dest.writeInt(type);
		dest.writeInt(parent_idx);
		dest.writeInt(has_sub);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeString(introduce);
	}
	
	private void readFromParcel(Parcel in) {
		idx = in.readInt();
		type = in.readInt();
		parent_idx = in.readInt();
		has_sub = in.readInt();
		this.name = in.readString();
		this.icon = in.readString();
		this.introduce = in.readString();
	}
	
	/**
	 * Parcel finds the creator through this field, so it must be named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ItemCategory createFromParcel(Parcel in) {
			return new ItemCategory(in);
		}

		public ItemCategory[] newArray(int size) {
			return new ItemCategory[size];
		}
	};
	
	public ItemCategory(Parcel in) {
		readFromParcel(in);
	}
	
	public ItemCategory()
	{
		// -1 marks the numeric fields as unset.
		type = has_sub = parent_idx = idx = -1;
		introduce = name	= icon = null;
		parent = null;
	}
	
	/**
	 * idx2 is accepted but not stored; parent stays null.
	 */
	public ItemCategory( int type, int idx, String idx2, int parent_idx, int has_sub,
			String name, String icon, String introduce )
	{
		this.type = type;
		this.idx = idx;
		this.parent_idx = parent_idx;
		this.has_sub = has_sub;
		this.name = name;
		this.icon = icon;
		this.introduce = introduce;
	}
	
	/**
	 * Columns are read by index, so the query must select them in this order. The eighth column is
	 * skipped, and when bHasParent is true the parent's seven columns start at index 8.
	 */
	public ItemCategory(Cursor c, boolean bHasParent)
	{
				//idx,  type, parent_idx, has_sub, name, icon, introduce
		int i = 0;
		idx = c.getInt(i++);
		type = c.getInt(i++);
		parent_idx = c.getInt(i++);
		has_sub = c.getInt(i++);		
		name = c.getString(i++);
		icon = c.getString(i++);
		introduce = c.getString(i++);
		i++;	// the row's user_id; the joined parent's columns follow it
		if(bHasParent)
			parent = new ItemCategory(c, i);
	}
	
	/**
	 * Reads seven category columns starting at position i; the parent's own parent is not read.
	 */
	private ItemCategory(Cursor c, int i)
	{
		idx = c.getInt(i++);
		type = c.getInt(i++);
		parent_idx = c.getInt(i++);
		has_sub = c.getInt(i++);		
		name = c.getString(i++);
		icon = c.getString(i++);
		introduce = c.getString(i++);
	}
}
