/*
 * Cordova plugin whose execute method dispatches on the action name to small helpers that query
 * the device or open system screens, then report through the callback. Most replies are a
 * JSONObject whose "status" is the ordinal of a PluginResult.Status constant, OK for yes and
 * NO_RESULT for no; checksecurity replies with the strings "1" or "0", and getapps with an "apps"
 * array. Helpers catch their own exceptions and fall back to false or to sending nothing. Whenever
 * execute returns, it returns true, including for unknown actions, which get an error object
 * instead.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils extends CordovaPlugin {
	
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    	if (action.equals("isRegisterApp")) {
    		JSONObject successObj = new JSONObject();
			if (_isRegisterApp(args.getString(0))) {
				// Status is the enum ordinal, so the JavaScript side compares integers: OK is 1
				// and NO_RESULT is 0 in Cordova's enum order.
				successObj.put("status",PluginResult.Status.OK.ordinal());
				successObj.put("message","Registered");
			} else {
				successObj.put("status",PluginResult.Status.NO_RESULT.ordinal());
				successObj.put("message","Not registered");
			}
			callbackContext.success(successObj);
			return true;
    	}
    	else if (action.equals("checksecurity")) {
            JSONObject successObj = new JSONObject();
            String settingName=args.getString(0);
          // The named setting is read from Settings.Secure or Settings.Global depending on API
          // level; for example "adb_enabled" reports "1" when USB debugging is on.
          if (_getSecurity(cordova.getActivity().getApplicationContext(),settingName)) {
        	  successObj.put("status","1");
          } else {
        	  successObj.put("status","0");
          }
          callbackContext.success(successObj);
          return true;
        }
    	else if (action.equals("getapps")) {
    		String getall=args.getString(0);
    		// No return here: the helper sends its own result and execute falls through to the
    		// final return true.
    		_getDevPacks(callbackContext,getall);
    	}else if (action.equals("javafunc")) {
            JSONObject successObj = new JSONObject();
      	  String jsFunc = args.getString(0);
          if (jsFunc.equals("exit")) {
        	  cordova.getActivity().finish();
        	  // finish closes the activity and System.exit then ends the whole process, so the
        	  // success call below is reached only for other jsFunc values.
        	  System.exit(0);
          }
          callbackContext.success(successObj);
          return true;
        }
    	else if(action.equals("isWritePermission")){
        JSONObject successObj = new JSONObject();
    		    // checkWriteStoragePermission reports true when the permission is granted and also
    		    // when the check throws.
    		    if(checkWriteStoragePermission())
              { 
                successObj.put("status",PluginResult.Status.OK.ordinal());    
              }else{
                successObj.put("status",PluginResult.Status.NO_RESULT.ordinal());    
              }
              callbackContext.success(successObj);  
    	}
      else if(action.equals("getWritePermission")){
      JSONObject successObj = new JSONObject();
          if(getWritePermission())
          { 
            successObj.put("status",PluginResult.Status.OK.ordinal()); 
          }else{
            successObj.put("status",PluginResult.Status.NO_RESULT.ordinal());    
          }
          callbackContext.success(successObj);
      }
      else if(action.equals("appDetails")){
      JSONObject successObj = new JSONObject();
          if(appDetails())
          { 
            successObj.put("status",PluginResult.Status.OK.ordinal());
          }
          else
          {
            successObj.put("status",PluginResult.Status.NO_RESULT.ordinal());    
          }
          callbackContext.success(successObj);
      }
      else {
    	JSONObject errorObj = new JSONObject();
		errorObj.put("status",PluginResult.Status.INVALID_ACTION.ordinal());
		errorObj.put("message","Invalid action");
		// Unknown actions still return true, so Cordova does not add its own invalid-action error
		// on top of this one.
		callbackContext.error(errorObj);
    	return true;
        }

    	return true;
    }

    @SuppressLint("NewApi")
	private boolean _getSecurity(Context context,String settingName) {
    	boolean isCheck=false;
    	try {
        // Below API 17 the setting is read from Settings.Secure, from 17 on from Settings.Global.
        // A missing setting reads as the default 0, so only a stored value of 1 gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) 
        {
      	if (Settings.Secure.getInt(context.getContentResolver(),settingName,0) == 1){
      		isCheck=true;
      	} else {
            isCheck=false;
        }
      } 
      else
      {
      	if (Settings.Global.getInt(context.getContentResolver(),settingName,0) == 1){
      		isCheck=true;
      	}else{
          isCheck=false;
        }
      }
    	} catch (Exception e) {
		}
    	return isCheck;
    }

 	private boolean _isRegisterApp(String packageName){
 		// True when the package has a launch intent; false when it has none or the lookup throws.
 		boolean registered=false;
 		try{
 			PackageManager manager = cordova.getActivity().getPackageManager();
 	   Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
 		if (launchIntent != null) {
 			registered=true;
 		}
 		} catch (Exception e) {}
 		return registered;
 	}

    /********************************************************************************************
     * get Device Packages (all, or only those installed under /data/app/ when getall is "1")
     ********************************************************************************************/
 	private void _getDevPacks(CallbackContext callbackContext,String getall){
		try{
		JSONObject successObj = new JSONObject();
        JSONArray jsonAr = new JSONArray();
        int i_json=0;
		final PackageManager pm =cordova.getActivity().getApplicationContext().getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo: packages) {
			   // With getall "1", only packages whose APK lives under /data/app/ are kept, which
			   // leaves out apps on system partitions; any other value lists every installed
			   // application.
			   if (getall.equals("1")){   
				if(!packageInfo.sourceDir.startsWith("/data/app/"))
				{
					continue;
				}
			    }
			jsonAr.put(i_json++,packageInfo.packageName);	 
		 }
		 // An empty list, like any exception, sends no callback at all, so the JavaScript caller
		 // receives neither success nor error.
		 if(jsonAr.length() > 0){
			 successObj.put("apps",jsonAr);
			callbackContext.success(successObj);
		 }
		} catch (Exception e) {}
 	}
 
   /********************** Read Write Permission **********************/

  private boolean checkWriteStoragePermission() 
  {
 	return checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private boolean checkPermission(String pName)
  {
    try{
      // Any value other than PERMISSION_GRANTED gives false; an exception skips to the final
      // return true.
      if (ContextCompat.checkSelfPermission(cordova.getActivity(),pName) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }catch(Exception e){}
  return true;
  }

  private boolean appDetails()
  {
    boolean isOpen=false;
    try{
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", cordova.getActivity().getPackageName(), null);
      intent.setData(uri);
      // startActivity opens the system App info screen for this package; isOpen is true only when
      // it did not throw.
      cordova.getActivity().startActivity(intent);
      isOpen=true;
    }catch(Exception e){}
  return isOpen;
  }

  private boolean getWritePermission()
  {
    boolean isOpen=false;
    try{
        // Runtime permissions exist from API 23, so earlier versions return false without asking.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
         requestDevicePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
      // requestPermissions only starts the dialog and returns at once, so this reads the rationale
      // flag as it stood before the user answers; true means the user denied it before without
      // choosing not to be asked again.
      if (cordova.getActivity().shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        isOpen=true;
      }
        }
    }catch(Exception e){}
  return isOpen;
  }

  private void requestDevicePermission(String pName, int requestCode)
  {
    try{
        // The request code 103 comes back with the user's answer through the activity's permission
        // result callback; failures here are swallowed.
        ActivityCompat.requestPermissions(cordova.getActivity(),new String[]{pName}, requestCode);
    }catch(Exception e){}
  }

}
