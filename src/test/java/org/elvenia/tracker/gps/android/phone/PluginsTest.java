/*
 * Robolectric tests that start MainActivity, take Cordova's native JavaScript bridge from its
 * WebView, and then call the plugins' actions through that bridge as plain strings. startApp must
 * run first: it sends the "gap_init:0" prompt through the WebView's chrome client, and that
 * prompt's answer is the secret every bridge call has to carry. Tests set shadow state such as
 * Wi-Fi info, installed packages, global settings or granted permissions before a call, then
 * compare the trimmed answer or inspect the activity's shadow for started intents and permission
 * requests.
 */
package org.elvenia.tracker.gps.android.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.Arrays;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts MainActivity and calls the plugins through Cordova's bridge, as the page's cordova.js
 * does: each answer reads "<S|F><keepCallback><status ordinal> <payload>".
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static final String PACKAGE = "org.elvenia.tracker.gps.android.phone";
    private MainActivity activity;
    private ExposedJsApi bridge;
    /**
     * Parsed from the answer to the init prompt and passed unchanged with every bridge call.
     */
    private int secret;
    /**
     * JUnit builds a fresh instance for each test, so the ids in that test count up from 1, as
     * DevInfo1 and then DevInfo2.
     */
    private int callbacks;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(100);
        // The shadow WebView keeps the objects added as JavaScript interfaces, so the test can
        // call Cordova's bridge under the name "_cordovaNative" without any page script.
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // The listener does nothing; the test only reads the string that the prompt handler stores
        // in the result.
        JsPromptResult result = new JsPromptResult(r -> {});
        webView.getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** The answer queued for this call, without its length and callback id; null when none is. */
    private String exec(String service, String action, String... args) throws Exception {
        String id = service + ++callbacks;
        String queued = bridge.exec(secret, service, action, id, new JSONArray(Arrays.asList(args)).toString());
        // Drops the leading length and the callback id but keeps the status token, so "28 S01
        // Utils2 {}" becomes "S01 {}".
        return queued == null ? null : queued.replaceFirst("^\\d+ (\\S+) " + id + " ", "$1 ");
    }

    private JSONArray array(String answer) throws Exception {
        // "S11" means success with keepCallback set and status ordinal 1. The four-character
        // prefix is removed to leave the JSON array.
        assertTrue(answer, answer.startsWith("S11 "));
        return new JSONArray(answer.substring(4));
    }

    @Test
    public void getBuildListsBuildDetailsWithTheAbis() throws Exception {
        JSONArray build = array(exec("DevInfo", "getBuild"));
        assertEquals(23, build.length());
        assertEquals("35", build.getString(0));
        assertEquals(Build.BOOTLOADER, build.getString(1));
        assertEquals(Build.MANUFACTURER, build.getString(16));
        assertEquals(Build.CPU_ABI, build.getString(17));
        assertEquals(Arrays.toString(Build.SUPPORTED_32_BIT_ABIS), build.getString(20));
        assertEquals(Arrays.toString(Build.SUPPORTED_64_BIT_ABIS), build.getString(21));
        assertEquals(Arrays.toString(Build.SUPPORTED_ABIS), build.getString(22));
    }

    @Test
    public void getDevDataListsMacIdLanguageBssidAndVersionCode() throws Exception {
        // The connection info with this BSSID has to be set before the call, so that entry 3 of
        // the answer can echo it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("0a:1b:2c:3d:4e:5f");
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);

        JSONArray data = array(exec("DevInfo", "getDevData"));
        assertEquals(5, data.length());
        // The trailing "?" also allows an empty string, so a device without a readable MAC address
        // still passes.
        assertTrue(data.getString(0).matches("([0-9A-F]{2}(:[0-9A-F]{2})*)?"));
        assertTrue(data.getString(1).matches("\\d{13}"));
        // The first digit is the board name's length mod 10. A board name of 11 characters would
        // give a leading "1".
        assertEquals(String.valueOf(Build.BOARD.length() % 10), data.getString(1).substring(0, 1));
        assertEquals("en", data.getString(2));
        assertEquals("0a:1b:2c:3d:4e:5f", data.getString(3));
        assertEquals("1", data.getString(4));
    }

    @Test
    public void unknownActionsAnswerErrors() throws Exception {
        // The two services report an unknown action differently. DevInfo sends a bare message
        // string, and Utils sends a JSON object with status 7, both with status ordinal 9.
        assertEquals("F09 sIncorrect action parameter: nope", exec("DevInfo", "nope"));
        assertEquals("F09 {\"status\":7,\"message\":\"Invalid action\"}", exec("Utils", "nope"));
    }

    @Test
    public void isRegisterAppAnswersRegisteredOnlyWithALaunchIntent() throws Exception {
        assertEquals("S01 {\"status\":1,\"message\":\"Registered\"}", exec("Utils", "isRegisterApp", PACKAGE));
        assertEquals("S01 {\"status\":0,\"message\":\"Not registered\"}", exec("Utils", "isRegisterApp", "no.such.app"));
    }

    @Test
    public void checksecurityReadsTheGlobalSetting() throws Exception {
        assertEquals("S01 {\"status\":\"0\"}", exec("Utils", "checksecurity", "adb_enabled"));
        Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 1);
        assertEquals("S01 {\"status\":\"1\"}", exec("Utils", "checksecurity", "adb_enabled"));
    }

    @Test
    public void getappsListsAllOrOnlyDataAppPackages() throws Exception {
        // Before any package under /data/app is installed, this call queues no answer at all, so
        // exec returns null.
        assertNull(exec("Utils", "getapps", "1"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // The source directory under /data/app is what makes this package count for the "1"
        // filter. The "0" listing below also includes this app's own package.
        installed.applicationInfo.sourceDir = "/data/app/com.example.installed/base.apk";
        shadowOf(activity.getPackageManager()).installPackage(installed);

        assertEquals("S01 {\"apps\":[\"com.example.installed\"]}", exec("Utils", "getapps", "1"));
        String answer = exec("Utils", "getapps", "0");
        assertTrue(answer, answer.contains("\"" + PACKAGE + "\"") && answer.contains("\"com.example.installed\""));
    }

    @Test
    public void javafuncAnswersForValuesOtherThanExit() throws Exception {
        assertEquals("S01 {}", exec("Utils", "javafunc", "back"));
        // For a value other than exit, the action only answers an empty object and leaves the
        // activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void writePermissionIsCheckedAndRequested() throws Exception {
        assertEquals("S01 {\"status\":0}", exec("Utils", "isWritePermission"));
        assertEquals("S01 {\"status\":0}", exec("Utils", "getWritePermission"));
        // getWritePermission still answers status 0, but it records a request with code 103 for
        // this single permission.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // isWritePermission reports 1 only once the permission has been granted on the
        // application.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("S01 {\"status\":1}", exec("Utils", "isWritePermission"));
    }

    @Test
    public void appDetailsOpensThisAppsSettingsPage() throws Exception {
        assertEquals("S01 {\"status\":1}", exec("Utils", "appDetails"));
        // The settings intent is only recorded by the shadow, and its data URI names this app's
        // own package.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + PACKAGE, opened.getDataString());
    }
}
