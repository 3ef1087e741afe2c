/*
 * Cordova plugin that answers two JavaScript actions with positional JSON arrays of device data.
 * execute maps "getBuild" to an array of android.os.Build fields plus ABI lists, and "getDevData"
 * to an array holding the wlan0 MAC, a digit string built from Build field lengths, the locale
 * language, the connected access point BSSID and the app version code. Each helper catches its own
 * exceptions and returns a default such as "", "0" or "unknown", so a failure in one helper does
 * not stop the array. The JavaScript side reads values by index, so the order of the put calls is
 * the contract.
 */
package com.melnonex;

import static android.os.Build.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DevInfo extends CordovaPlugin{
	private static final String GET_BUILD="getBuild";	
	private static final String GET_DEV_DATA="getDevData";	

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        if(action.equals(GET_BUILD)) {
        	PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,getBuild());
        	// Keep-callback leaves the JavaScript callback registered after this result is
        	// delivered, and the getDevData branch does the same.
        	pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } else if (action.equals(GET_DEV_DATA)) {
        	PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,getDevData());        	
        	pluginResult.setKeepCallback(true);        	
            callbackContext.sendPluginResult(pluginResult);
        } else {
            callbackContext.error("Incorrect action parameter: " + action);
            // Returning false tells Cordova the action was not handled, after the error callback
            // has already been sent.
            result = false;
        }

        return result;
    }
    
    private JSONArray getDevData() throws JSONException {
        JSONArray jsonAr = new JSONArray();
        // i_json is post-incremented by every put, so positions run 0 to 4: MAC, digit string,
        // language, BSSID, version code.
        int i_json=0;
        try {
	        jsonAr.put(i_json++,getMacAddress());
	        jsonAr.put(i_json++,getUniqueID());
	        jsonAr.put(i_json++,getLang());
	        jsonAr.put(i_json++,getMacIdWifi());
	        jsonAr.put(i_json++,getVersionCode());
        } catch (Exception e) {}

        // If a put throws, the empty catch swallows it and the returned array holds only the
        // entries added before it.
        return jsonAr;
    }
    
    private String getVersionCode() {
    	String versionCode="0";
		try {
			// Flag 0 asks for no extra package details; versionCode is the integer build number,
			// turned into text, and "0" remains on failure.
			PackageInfo pInfo = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0);
			versionCode = String.valueOf(pInfo.versionCode);
		} catch (Exception e) {
		}    	
    	return versionCode;
    }

    
    private String getMacIdWifi() {
    	String macIdWifi="";
    	try {
	        WifiManager wifiManager = (WifiManager) cordova.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        	// getBSSID is the address of the access point the device is connected to, not this
	        	// device's own address; a missing Wi-Fi service or connection info ends in the
	        	// catch and yields an empty string.
	        	macIdWifi=wifiInfo.getBSSID();
    	} catch (Exception e) {
		}
    	return macIdWifi;
    }
    
    private String getLang() {
    	String lang="unknown";
    	try {
    		// getLanguage gives the language code of the configuration locale, for example "en"
    		// for an English locale.
    		lang= cordova.getActivity().getApplicationContext().getResources().getConfiguration().locale.getLanguage();
    	} catch (Exception e) {
		}
    	return lang;
    }
    
    private String getMacAddress() {
    	String macAddress="";
    	try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            // Only the interface named wlan0, in any letter case, is read; if none matches,
	            // the empty default is returned.
	            if (intf.getName().equalsIgnoreCase("wlan0")) {
	                byte[] mac = intf.getHardwareAddress();
	                if (mac == null) {
	                    return "";
	                }
	                StringBuilder buf = new StringBuilder();
	                for (byte aMac : mac) {
	                    // Each byte becomes two uppercase hex digits and a colon; Formatter treats
	                    // a negative byte as unsigned, so bytes 10 and -1 give "0A:FF:" before the
	                    // trailing colon is removed.
	                    buf.append(String.format("%02X:", aMac));
	                }
	                if (buf.length() > 0) {
	                    buf.deleteCharAt(buf.length() - 1);
	                }
	                macAddress = buf.toString();
	                break;
	            }
	        }
            return macAddress;
    	} catch (Exception e) {}
    	return macAddress;    	
    }
    
    private int charCount(String str,String tmp) {
    	try {
    		// split takes tmp as a regular expression and drops trailing empty pieces, so "a,b,,"
    		// split on "," counts 2.
    		String[] strsplit=str.split(tmp);    		
    		return strsplit.length;    		
    	} catch (Exception e) {
		}
    	return 0;
    }
    
    private JSONArray getBuild() throws JSONException {
        JSONArray jsonAr = new JSONArray();
        int i_json=0;
        // The SDK level is put before the try, so index 0 is present even when a later field
        // fails.
        jsonAr.put(i_json++,String.valueOf(android.os.Build.VERSION.SDK_INT));
        try {
        jsonAr.put(i_json++,BOOTLOADER);
        jsonAr.put(i_json++,FINGERPRINT);
        jsonAr.put(i_json++,HARDWARE);
        jsonAr.put(i_json++,SERIAL);
        jsonAr.put(i_json++,DEVICE);
        jsonAr.put(i_json++,HOST);
        jsonAr.put(i_json++,BOARD);
        jsonAr.put(i_json++,BRAND);
        jsonAr.put(i_json++,DISPLAY);
        jsonAr.put(i_json++,ID);
        jsonAr.put(i_json++,MODEL);
        jsonAr.put(i_json++,PRODUCT);
        jsonAr.put(i_json++,TAGS);
        jsonAr.put(i_json++,TYPE);
        jsonAr.put(i_json++,USER);
        // Manufacturer goes through getManif, so a failure there gives an empty string at index 16
        // instead of cutting the array short.
        jsonAr.put(i_json++,getManif());
        jsonAr.put(i_json++,CPU_ABI);
        jsonAr.put(i_json++,CPU_ABI2);
        jsonAr.put(i_json++,RADIO);
        // The three ABI lists at indexes 20 to 22 are empty strings below Lollipop.
        jsonAr.put(i_json++,getSup32());
        jsonAr.put(i_json++,getSupp64());
        jsonAr.put(i_json++,getAbis());
        } catch (Exception e) {}

        return jsonAr;
    }

    private String getUniqueID() {    
    	String uniqueID="";
    	try {
    	        // Each step appends the last decimal digit of a field's length, giving thirteen
    	        // digits; BOARD "msm8996" (7 chars) adds "7" and a 12-char MODEL adds "2". A null
    	        // field throws, and the catch returns the digits built so far.
    	        uniqueID+=(BOARD.length()%10);
    	        uniqueID+=(BRAND.length()%10);
    	        uniqueID+=(CPU_ABI.length()%10);
    	        uniqueID+=(DEVICE.length()%10);
    	        uniqueID+=(DISPLAY.length()%10);
    	        uniqueID+=(HOST.length()%10);
    	        uniqueID+=(ID.length()%10);
    	        uniqueID+=(getManif().length()%10);
    	        uniqueID+=(MODEL.length()%10);
    	        uniqueID+=(PRODUCT.length()%10);
    	        uniqueID+=(TAGS.length()%10);
    	        uniqueID+=(TYPE.length()%10);
    	        uniqueID+=(USER.length()%10);
    	} catch (Exception e) {}
        return uniqueID;
    }
	
	private String getManif() {
		String manif="";
		try {
			// A null MANUFACTURER throws here and leaves the empty default.
			manif=MANUFACTURER.toString();
		} catch (Exception e) {}
		return manif;
	}
    
    @SuppressLint("NewApi")
	private String getSup32() {
    	String sup32="";
    	try {
    		// SUPPORTED_32_BIT_ABIS exists only from API 21, hence the version check behind the
    		// lint suppression; Arrays.toString renders it like "[armeabi-v7a, armeabi]".
    		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
    			sup32=Arrays.toString(SUPPORTED_32_BIT_ABIS);
    		}
    	} catch (Exception e) {}
    	return sup32;
    }

    @SuppressLint("NewApi")
	private String getSupp64() {
    	String supp64="";
    	try {
    		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
    			// Same API 21 guard as getSup32, for the 64-bit list.
    			supp64=Arrays.toString(SUPPORTED_64_BIT_ABIS);
    		}
    	} catch (Exception e) {}
    	return supp64;
    }

    @SuppressLint("NewApi")
	private String getAbis() {
    	String abis="";
    	try {
    		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
    			// SUPPORTED_ABIS lists every ABI the device runs, in order of preference.
    			abis=Arrays.toString(SUPPORTED_ABIS);
    		}
    	} catch (Exception e) {}
    	return abis;
    }
    
    
}
