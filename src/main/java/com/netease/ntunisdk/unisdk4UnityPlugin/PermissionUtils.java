/*
 * Helpers for Android runtime permissions built on Activity and PackageManager. Checks go through
 * HasUserAuthorizedPermission, which treats every permission as granted below API 23, and through
 * ShouldShowRequestPermissionRationale. Requests either go straight to the activity with request
 * code 100 or through a PermissionFragment. The fragment reports back through the callback
 * interfaces declared here. Other helpers list the app's dangerous permissions, open the app's
 * settings page and look up a permission's readable label.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.LinkedList;
import java.util.List;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * Keeps the manifest's requested permissions whose base protection level is dangerous.
     * Permissions unknown to the system are skipped, and a failure to read the package yields an
     * empty array rather than null.
     */
    public static String[] getDangerousPermissions(Activity a){
        List<String> permList = new LinkedList<String>();
        PackageManager pm = a.getPackageManager();
        try {
            String[] permission = pm.getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if(permission != null && permission.length > 0){
                for(int i = 0; i < permission.length; ++i){
                    int protectLevel;
                    try {
                        protectLevel = pm.getPermissionInfo(permission[i], PackageManager.GET_META_DATA).protectionLevel;
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                        continue;
                    }
                    Log.d("getDangerousPermissions", permission[i] + "," + protectLevel);
                    // The mask strips the flag bits so that only the base level is compared.
                    if((protectLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)
                        permList.add(permission[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permList.toArray(new String[permList.size()]);
    }

    /**
     * Receives 100 from requestPermissions when nothing is missing.
     */
    interface PermissionGrant {
        void onPermissionGranted(int result);
    }

    /**
     * @param aActivity
     * @param aPermissionName
     * @return Indicate if dangerous permission is granted.
     */
    @SuppressLint("NewApi")
    public static boolean HasUserAuthorizedPermission(Activity aActivity, String aPermissionName) {
        // Runtime grants start at API 23 (M); before that, permissions are granted at install, so
        // true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        // A null activity counts as not granted on API 23 and above.
        if (aActivity == null)
            return false;

        if (aActivity.checkSelfPermission(aPermissionName) == PackageManager.PERMISSION_GRANTED)
            return true;

        return false;
    }

    public static boolean checkPermission(Activity aActivity, String aPermissionName) {
        return HasUserAuthorizedPermission(aActivity, aPermissionName);
    }

    /**
     * Returns true when every permission is granted. Each denied one goes to needRationale when
     * the system would show a rationale for it, otherwise to notGranted.
     */
    public static boolean checkPermissions(Activity aActivity, String[] aPermissions, List<String> notGranted, List<String> needRationale) {
        for (String permission : aPermissions) {
            if (checkPermission(aActivity, permission))
                continue;
            if (ShouldShowRequestPermissionRationale(aActivity, permission))
                needRationale.add(permission);
            else
                notGranted.add(permission);
        }
        // The lists are appended to, not cleared, so passing in non-empty lists makes the result
        // false even when every permission is granted.
        return notGranted.isEmpty() && needRationale.isEmpty();
    }

    /**
     * Asks for the permissions not granted yet under request code 100; the answer comes to the
     * activity's onRequestPermissionsResult. When all are granted, grant is told at once.
     */
    @SuppressLint("NewApi")
    public static void requestPermissions(Activity aActivity, String[] aPermissions, PermissionGrant grant) {
        List<String> missing = new LinkedList<String>();
        for (String permission : aPermissions) {
            // Below API 23 checkPermission always returns true, so missing stays empty and the API
            // 23 call below is never reached there.
            if (!checkPermission(aActivity, permission))
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            grant.onPermissionGranted(100);
            return;
        }
        aActivity.requestPermissions(missing.toArray(new String[missing.size()]), 100);
    }

    @SuppressLint("NewApi")
    public static boolean ShouldShowRequestPermissionRationale(Activity aActivity, String aPermissionName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        if (aActivity == null)
            return false;

        return aActivity.shouldShowRequestPermissionRationale(aPermissionName);
    }

    /**
     * PermissionFragment calls this once per permission with its PackageManager grant result.
     */
    interface IPermissionGrantCallback {
        public abstract void onPermissionGrantedResult(String aPermission, int aGrandResult);
    }

    /**
     * Adds one call with the full arrays, made after all the per-permission calls.
     */
    interface IMultiPermissionGrantCallback extends PermissionUtils.IPermissionGrantCallback{
        public abstract void onMultiPermissionGrantedResult(String[] aPermissions, int[] aGrantResults);
    }

    public static void RequestUserPermission(Activity aActivity, String Permission, IPermissionGrantCallback aGrantCallback) {
        RequestUserPermissions(aActivity, new String[] {Permission}, aGrantCallback);
    }

    /**
     * Does nothing below API 23, for a null or empty array, or while a fragment tagged with
     * REQUEST_CODE is still attached. In those cases aGrantCallback is never called.
     */
    public static void RequestUserPermissions(Activity aActivity, String[] aPermissions, IPermissionGrantCallback aGrantCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if (aPermissions == null || aPermissions.length == 0)
            return;

        // The tag lets only one request run at a time; PermissionFragment removes itself once the
        // answer arrives.
        if (aActivity.getFragmentManager().findFragmentByTag(
                Integer.toString(PermissionFragment.REQUEST_CODE)) == null) {
            PermissionFragment requestFragment = new PermissionFragment(aGrantCallback);
            Bundle args = new Bundle();
            args.putStringArray(PermissionFragment.REQUEST_PERMISSION_NAMES, aPermissions);
            requestFragment.setArguments(args);

            FragmentTransaction transaction = aActivity.getFragmentManager().beginTransaction();
            transaction.add(requestFragment,
                    Integer.toString(PermissionFragment.REQUEST_CODE));
            transaction.commit();
        }
    }

    //跳转应用详情页面
    public static void ShowAppDetailSettings(Activity aActivity) {
        // The details-settings action exists from API 9 (GINGERBREAD), so older versions return
        // without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return;
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI names this app, so the screen shown is its own details page; the intent
        // goes through HookManager.startActivity rather than being started directly.
        localIntent.setData(Uri.fromParts("package", aActivity.getPackageName(), null));
        HookManager.startActivity(aActivity, localIntent);
    }

    /**
     * Returns the permission's localised label, or the raw name when any exception occurs, such as
     * for an unknown permission.
     */
    public static String GetPermissionLabel(Activity aActivity, String aPermissionName) {
        String label = aPermissionName;
        try {
            PackageManager pm = null;
            pm = aActivity.getPackageManager();
            PermissionInfo permInfo;
            permInfo = pm.getPermissionInfo(aPermissionName, PackageManager.GET_META_DATA);
            String descLabel = null;
            descLabel = aActivity.getString(permInfo.labelRes);
            if (descLabel != null)
                label = descLabel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }
}
