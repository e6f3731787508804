/*
 * Gson data holder that binds seven JSON keys, each a numeric string, to String fields, with plain
 * getters, setters and a toString for logging; nothing is checked or derived, so any key absent
 * from the parsed JSON leaves its field null.
 */
package xyz.fenveza.relaxation.entity.relax_app_model.video_details;

import com.google.gson.annotations.SerializedName;

public class Pictures{

	@SerializedName("100")
	private String jsonMember100;

	@SerializedName("1920")
	private String jsonMember1920;

	@SerializedName("200")
	private String jsonMember200;

	@SerializedName("640")
	private String jsonMember640;

	@SerializedName("960")
	private String jsonMember960;

	@SerializedName("295")
	private String jsonMember295;

	@SerializedName("1280")
	private String jsonMember1280;

	public void setJsonMember100(String jsonMember100){
		this.jsonMember100 = jsonMember100;
	}

	public String getJsonMember100(){
		return jsonMember100;
	}

	public void setJsonMember1920(String jsonMember1920){
		this.jsonMember1920 = jsonMember1920;
	}

	public String getJsonMember1920(){
		return jsonMember1920;
	}

	public void setJsonMember200(String jsonMember200){
		this.jsonMember200 = jsonMember200;
	}

	public String getJsonMember200(){
		return jsonMember200;
	}

	public void setJsonMember640(String jsonMember640){
		this.jsonMember640 = jsonMember640;
	}

	public String getJsonMember640(){
		return jsonMember640;
	}

	public void setJsonMember960(String jsonMember960){
		this.jsonMember960 = jsonMember960;
	}

	public String getJsonMember960(){
		return jsonMember960;
	}

	public void setJsonMember295(String jsonMember295){
		this.jsonMember295 = jsonMember295;
	}

	public String getJsonMember295(){
		return jsonMember295;
	}

	public void setJsonMember1280(String jsonMember1280){
		this.jsonMember1280 = jsonMember1280;
	}

	public String getJsonMember1280(){
		return jsonMember1280;
	}

	@Override
 	public String toString(){
		// String concatenation turns a null field into the text null, so an absent key prints as
		// '100 = 'null'' and so on, in field declaration order.
		return 
			"Pictures{" + 
			"100 = '" + jsonMember100 + '\'' + 
			",1920 = '" + jsonMember1920 + '\'' + 
			",200 = '" + jsonMember200 + '\'' + 
			",640 = '" + jsonMember640 + '\'' + 
			",960 = '" + jsonMember960 + '\'' +
			",295 = '" + jsonMember295 + '\'' +
			",1280 = '" + jsonMember1280 + '\'' +
			"}";
		}
}
