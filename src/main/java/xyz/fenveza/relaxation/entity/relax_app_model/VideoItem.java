/*
 * Describes one video entry that Gson fills from upper-case JSON keys such as PICTURE, HDR, VA and
 * URL. category and url have getters only, so only deserialization sets them.
 */
package xyz.fenveza.relaxation.entity.relax_app_model;

import com.google.gson.annotations.SerializedName;

public class VideoItem  {

	@SerializedName("PICTURE")
	private String mPicture;

	@SerializedName("HDR")
	private int qualityHDR;

	public String getmPicture() {
		return mPicture;
	}

	public void setmPicture(String mPicture) {
		this.mPicture = mPicture;
	}

	public int getQualityHDR() {
		return qualityHDR;
	}

	public void setQualityHDR(int qualityHDR) {
		this.qualityHDR = qualityHDR;
	}

	public int getVa() {
		return va;
	}

	public void setVa(int va) {
		this.va = va;
	}

	@SerializedName("VA")
	private int va;

	@SerializedName("ID")
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@SerializedName("DURATION")
	private int duration;

	@SerializedName("NAME")
	private String name;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	@SerializedName("CATEGORY")
	private String category;

	@SerializedName("URL")
	private String url;

	public String getUrl() {
		return url;
	}

	/**
	 * Leaves out category and url, so two items that differ only in those fields print the same
	 * text.
	 */
	@Override
	public String toString() {
		return "VideoItem{" +
				"mPicture='" + mPicture + '\'' +
				", qualityHDR=" + qualityHDR +
				", va=" + va +
				", id=" + id +
				", duration=" + duration +
				", name='" + name + '\'' +
				'}';
	}
}
