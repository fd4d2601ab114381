/*
 * Launch activity that shows a full-screen splash image and then hands off to AndroidPlugin,
 * finishing itself. On API 23 and above, the first launch that finds dangerous permissions missing
 * requests them and sets a flag in the "data" preferences, so later launches go straight to
 * AndroidPlugin. With request code 100, the PermissionGrant callback or onRequestPermissionsResult
 * either starts AndroidPlugin or shows a dialog naming the denied permissions. From that dialog
 * the user can continue or open the app's settings page, which ends the process.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.l10.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FakeMainActivity  extends Activity {
    public final static String TAG = "FakeMainActivity";
    private LinearLayout layout;
    /**
     * Maps permission names to localized hint text. It is filled only on the path that checks
     * permissions.
     */
    private HashMap<String, String> permissionsHint = new HashMap<String, String>();

    /**
     * The layout is built once and cached. If the splash image fails to load, the layout stays
     * plain white.
     */
    private View GetContentView() {
        if(layout != null)
            return layout;

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        try {
            InputStream spin = this.getAssets().open("bin/Data/splash.png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap splashBitmap = BitmapFactory.decodeStream(spin, null, options);
            spin.close();

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setImageBitmap(splashBitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(imageView);
        } catch (Exception e) {
            Log.v(TAG, "Exception while load splash:" + e.toString());
        }
        return layout;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(GetContentView());
        // The flag is checked before anything else, so once a request has been issued, later
        // launches skip the check even if permissions are still missing.
        if (Build.VERSION.SDK_INT >= 23 && !getPermissionDialogHasBeenShown()) {
            if (permissionsHint.size() == 0) {
                permissionsHint.put(Manifest.permission.RECORD_AUDIO, this.getString(R.string.PERMISSION_RECORD_AUDIO));
                permissionsHint.put(Manifest.permission.GET_ACCOUNTS, this.getString(R.string.PERMISSION_GET_ACCOUNTS));
                permissionsHint.put(Manifest.permission.CAMERA, this.getString(R.string.PERMISSION_CAMERA));
                permissionsHint.put(Manifest.permission.ACCESS_FINE_LOCATION, this.getString(R.string.PERMISSION_ACCESS_FINE_LOCATION));
                permissionsHint.put(Manifest.permission.ACCESS_COARSE_LOCATION, this.getString(R.string.PERMISSION_ACCESS_COARSE_LOCATION));
                permissionsHint.put(Manifest.permission.READ_EXTERNAL_STORAGE, this.getString(R.string.PERMISSION_READ_EXTERNAL_STORAGE));
                permissionsHint.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE));
            }
            ArrayList<String> permissionList = new ArrayList<String>();
            ArrayList<String> shouldShowRequestPermissionRationaleList = new ArrayList<String>();
            String[] requiredPermissions = PermissionUtils.getDangerousPermissions(this);
            // When everything is already granted, the activity is started without a request and
            // the flag is not set.
            if (PermissionUtils.checkPermissions(this, requiredPermissions, permissionList, shouldShowRequestPermissionRationaleList)) {
                StartMainActivity();
            } else {
                PermissionUtils.requestPermissions(this, requiredPermissions, mPermissionGrant);
                // The flag is set as soon as the request is issued, whatever the user answers.
                setPermissionDialogHasBeenShown(true);
            }
        } else {
            StartMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 100 is handled. Any other code leaves this activity showing the splash.
        if (requestCode == 100) {
            ArrayList<String> permsNotGranted = new ArrayList<String>();
            // An empty result array gives no per-permission answers, so the current state is
            // checked again and both the missing and rationale lists count as denied.
            if (permissions.length == 0) {
                ArrayList<String> permissionList = new ArrayList<String>();
                ArrayList<String> shouldShowRequestPermissionRationaleList = new ArrayList<String>();
                String[] requiredPermissions = PermissionUtils.getDangerousPermissions(this);
                if (!PermissionUtils.checkPermissions(this, requiredPermissions, permissionList, shouldShowRequestPermissionRationaleList)) {
                    permsNotGranted.addAll(permissionList);
                    permsNotGranted.addAll(shouldShowRequestPermissionRationaleList);
                }
            } else {
                for (int i = 0; i < permissions.length; i++) {
                    Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permsNotGranted.add(permissions[i]);
                    }
                }
            }
            int targetSdkVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;
            if (permsNotGranted.size() > 0) {
                HashSet<String> permsNoGrantStr = new HashSet<String>();
                for (int i = 0; i < permsNotGranted.size(); i++) {
                    String permission = permsNotGranted.get(i);

                    //如果当前app的targetSdkVersion没有达到要求，则使用废弃的权限申请方式ACCESS_COARSE_LOCATION该权限授予
                    if (("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)) && ((targetSdkVersion < 29) || HasRuntimeAccessLocationPermission())) {
                        // Background location is not reported when the app targets below API 29,
                        // or when fine or coarse location is already granted.
                        continue;
                    }
                    // Known permissions use the hint text. Others use the system label and fall
                    // back to the raw name if the lookup fails. The HashSet removes duplicate
                    // names but does not keep their order.
                    if (permissionsHint.containsKey(permission))
                        permsNoGrantStr.add(permissionsHint.get(permission));
                    else {
                        String permName = permission;
                        try {
                            PackageManager pm = this.getPackageManager();
                            PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                            int title = pi.labelRes;
                            permName = this.getString(title);
                            if(permName == null)
                                permName = permission;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        permsNoGrantStr.add(permName);
                    }
                }
                // If every denied permission was skipped above, the game starts without a dialog.
                if (permsNoGrantStr.size()>0) {
                    StringBuilder hintSb = new StringBuilder();
                    hintSb.append(this.getString(R.string.PERMISSIONS_NEEDED_CONFIRM_TEXT));
                    hintSb.append("\n");
                    for (String perm : permsNoGrantStr) {
                        hintSb.append(perm);
                        hintSb.append("\n");
                    }
                    ShowHint(this, this.getString(R.string.PERMISSIONS_NEEDED_CONFIRM_TITLE),hintSb.toString());
                } else
                    StartMainActivity();
            } else
                StartMainActivity();
        }
    }

    /**
     * True if either the fine or the coarse location permission is granted.
     */
    public boolean HasRuntimeAccessLocationPermission() {
        return PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * finish removes this launcher from the back stack, so Back from the game does not return to
     * the splash.
     */
    private void StartMainActivity() {
        Intent intent = new Intent(this, AndroidPlugin.class);
        startActivity(intent);
        finish();
    }
    /**
     * Passed to PermissionUtils.requestPermissions. Only request code 100 starts the game; other
     * codes do nothing.
     */
    public PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 100:
                    StartMainActivity();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The dialog cannot be cancelled, so the user must pick one of its two buttons.
     */
    private void ShowHint(final Activity activity,String title,String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(this.getString(R.string.PERMISSIONS_NEEDED_CONFIRM_ENTER_BUTTON), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartMainActivity();
            }
        }).setNegativeButton(this.getString(R.string.PERMISSIONS_NEEDED_CONFIRM_SETTING_BUTTON), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system app-details page when the API level allows it. The activity
                // then finishes and the process exits, so the user must relaunch after changing
                // permissions.
                if (Build.VERSION.SDK_INT >= 9) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
                finish();
                System.exit(0);
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Reads the "permission_dialog_been_shown" key from the "data" preferences file, false by
     * default.
     */
    private boolean getPermissionDialogHasBeenShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        return sharedPreferences.getBoolean("permission_dialog_been_shown", false);
    }

    private void setPermissionDialogHasBeenShown(boolean hasBeenShown) {
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("permission_dialog_been_shown", hasBeenShown);
        editor.commit();
    }
}
