/*
 * Server endpoints and the numeric request codes used when calling the web service.
 */
package com.rv.Contants;

public class NetworkConstants
{
	public static final String rv_url="https://services.vendor.example/SmartDeviceWebServices/index.php/service_controller/router";
	public static final String rv_local_server_base="http://192.168.1.8:81/SmartDeviceWebServices/index.php/";
	public static final String rv_local_server_test="http://192.168.1.8:81/SmartDeviceWebServices/index.php/service_controller/test";
	public static final String rv_production_server_base="https://services.vendor.example/SmartDeviceWebServices/index.php/service_controller/router";
	/**
	 * Read once when the class loads. A system property named rv_server_url overrides the default,
	 * otherwise the production base is used, and later changes to the property have no effect.
	 */
	public static final String rv_server_url=System.getProperty("rv_server_url", rv_production_server_base);
	/**
	 * Request codes run from 100 to 116 with no gaps or repeats, so each code names exactly one
	 * operation.
	 */
	public static final int GET_SECURITY_TOKEN=100;	
	public static final int CREATE_ACCOUNT=101;	
	public static final int ADD_PATIENT=102;	
	public static final int DISCARD_PATIENT=103;	
	public static final int ADD_DEVICE=104;	
	public static final int ADD_NOTE=105;	
	public static final int REFRESH=106;
	public static final int SIGN_IN=107;
	public static final int REGISTER_DEVICE_TOKEN=108;
	public static final int SHARE_PATIENT_FOLDER = 109;
	public static final int CLEAR_SHARED_DATA = 110;
	public static final int GET_SINGLE_PATIENT_DATA = 111;
	public static final int UPLOAD_PATIENT_DATA = 112;
	public static final int TRIGGER_REMOTE_ALERT = 113;
	public static final int GET_NEW_DATA = 114;
	public static final int DELETE_SHARED_DATA = 115;
	public static final int REQUEST_NEW_DATA = 116;
}
