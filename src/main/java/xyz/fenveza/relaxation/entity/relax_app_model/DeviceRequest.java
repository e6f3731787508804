/*
 * Wraps a DeviceData so that Gson writes it under the JSON key "device" instead of the field name
 * deviceData. toString prints the wrapped object's own toString inside quotes.
 */
package xyz.fenveza.relaxation.entity.relax_app_model;

import com.google.gson.annotations.SerializedName;

import xyz.fenveza.relaxation.Utils.DeviceData;

public class DeviceRequest{

	@SerializedName("device")
	private DeviceData deviceData;

	public DeviceRequest(DeviceData deviceData){
		this.deviceData = deviceData;
	}

	public void setDeviceData(DeviceData deviceData){
		this.deviceData = deviceData;
	}

	public DeviceData getDeviceData(){
		return deviceData;
	}

	@Override
 	public String toString(){
		return 
			"DeviceRequest{" + 
			"deviceData = '" + deviceData + '\'' + 
			"}";
		}
}
