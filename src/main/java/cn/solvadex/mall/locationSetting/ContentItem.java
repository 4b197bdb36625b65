/*
 * Holds one entry of the location list, either a section header with a title or a text row with a
 * checked flag. It can be written to a Parcel and rebuilt from one through CREATOR.
 */
package cn.solvadex.mall.locationSetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * rowText, isChecked, isSection and sectionTitle go through the Parcel.
 */
public class ContentItem implements Parcelable {

	boolean isChecked = false;
	/**
	 * Defaults to true, so an item made with ContentItem(String) is still drawn as a section until
	 * setSection(false) is called.
	 */
	public boolean isSection = true;
	public String sectionTitle;
	String rowText = "";

	

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ContentItem createFromParcel(Parcel in) {
			return new ContentItem(in);
		}

		public ContentItem[] newArray(int size) {
			return new ContentItem[size];
		}
	};

	public ContentItem() {
	}

	public ContentItem(String rowText) {
		this.rowText = rowText;
	}
	
	public ContentItem(Parcel src) {
		readFromParcel(src);
	}

	/**
	 * Reads must follow the order in writeToParcel: string, int, int, string, with the booleans
	 * stored as 1 or 0.
	 */
	private void readFromParcel(Parcel in) {
		this.rowText = in.readString();
		this.isChecked = in.readInt() == 1;
		this.isSection = in.readInt() == 1;
		this.sectionTitle = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rowText);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeInt(isSection ? 1 : 0);
		dest.writeString(sectionTitle);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getRowText() {
		return rowText;
	}
	
	public void setRowText(String name) {
		this.rowText = name;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public boolean isSection() {
		return isSection;
	}

	public void setSection(boolean isSection) {
		this.isSection = isSection;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * Forces isSection to true as well as setting the title.
	 */
	public void setSectionData(String title){
		isSection = true;
		sectionTitle = title;
	}
}
