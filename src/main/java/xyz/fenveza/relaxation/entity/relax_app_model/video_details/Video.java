/*
 * Gson data holder that binds four numeric-string JSON keys plus an "hls" key to String fields
 * with getters, setters and a toString; keys missing from the parsed JSON stay null.
 */
package xyz.fenveza.relaxation.entity.relax_app_model.video_details;

import com.google.gson.annotations.SerializedName;

public class Video{

	@SerializedName("1080")
	private String jsonMember1080;

	@SerializedName("720")
	private String jsonMember720;

	@SerializedName("1440")
	private String jsonMember1440;

	@SerializedName("2160")
	private String jsonMember2160;

	@SerializedName("hls")
	private String hls;

	public void setJsonMember1080(String jsonMember1080){
		this.jsonMember1080 = jsonMember1080;
	}

	public String getJsonMember1080(){
		return jsonMember1080;
	}

	public void setJsonMember720(String jsonMember720){
		this.jsonMember720 = jsonMember720;
	}

	public String getJsonMember720(){
		return jsonMember720;
	}

	public void setJsonMember1440(String jsonMember1440){
		this.jsonMember1440 = jsonMember1440;
	}

	public String getJsonMember1440(){
		return jsonMember1440;
	}

	public void setJsonMember2160(String jsonMember2160){
		this.jsonMember2160 = jsonMember2160;
	}

	public String getJsonMember2160(){
		return jsonMember2160;
	}

	public void setHls(String hls){
		this.hls = hls;
	}

	public String getHls(){
		return hls;
	}

	@Override
 	public String toString(){
		// Fields print in declaration order, not numeric order, and a null field appears as the
		// text null inside the quotes.
		return 
			"Video{" + 
			"1080 = '" + jsonMember1080 + '\'' + 
			",720 = '" + jsonMember720 + '\'' + 
			",1440 = '" + jsonMember1440 + '\'' + 
			",2160 = '" + jsonMember2160 + '\'' + 
			",hls = '" + hls + '\'' + 
			"}";
		}
}
