/*
 * Hosts a full-screen activity that runs one of two permission flows, chosen by the
 * "permission_type" extra. Type 0, started by startForResult, opens the ROM permission-settings
 * page through the static romInterpreter, or shows a settings dialog, and then reports the
 * floating-window check to the static resultListener. Type 1, started by startRequest on API 23
 * and above, checks that the permission names match the request codes and hands them to a
 * PermissionRequestState built for this activity; its callbacks come back through
 * onRequestPermissionsResult and the static helpers below. Type-1 outcomes are posted as Marker
 * events on the default EventBus, keyed by reqHashCode, and per-permission success flags are
 * written to AppConfig.
 */
package com.netease.cc.permission;

import app.live.helper.LiveAppUtils;
import app.permission.MultiPermissionCallback;
import app.permission.MultiPermissionIntentListener;
import app.permission.PermissionHost;
import app.permission.RetryClickListener;
import app.permission.SinglePermissionCallback;
import app.permission.SinglePermissionIntentListener;
import app.permission.StartIntentClickListener;
import app.live.sdk.permission.runtime.request.PermissionRequest;
import app.live.sdk.permission.runtime.request.PermissionRequestState;
import lib.record.base.permission.rom.PermissionRomInterpreter;
import app.sdk.ui.dialog.EffectDialog;
import app.model.Marker;
import app.common.util.ReportUtil;
import app.manager.AppContext;
import app.device.DeviceInfo;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 权限申请页面承载Activity
 * 注：在OS为Api23以上时，申请权限才有效
 */
public final class PermissionActivity extends FragmentActivity {

    /**
     * Static, so the listener can cross the Intent boundary; startForResult sets it, and
     * notifyCallbackAndFinish clears it after calling it.
     */
    public static ResultListener resultListener;
    /**
     * Set together with resultListener; the type-0 result is delivered only when both are
     * non-null.
     */
    public static PermissionRomInterpreter romInterpreter;

    public Context context;
    /**
     * Stays -1 until handleIntent reads the extra. 0 is the settings flow and 1 the runtime
     * request; any other value finishes at once and makes both result callbacks do nothing.
     */
    public int requestType = -1;
    public EffectDialog permissionDialog;

    public String[] permissions = null;
    public int[] requestCodes = null;
    /**
     * -1 means no request id was supplied, and isLegal then rejects the request.
     */
    public long reqHashCode = -1;

    public EffectDialog tipDialog;
    public EffectDialog retryDialog;
    /**
     * Read and written only through the static setResultPending and isResultPending accessors.
     */
    public boolean resultPending = false;
    public Handler handler = new Handler();
    /**
     * Calendar success is written only after both the read (code 5) and the write (code 6) flags
     * are set on this instance. For codes {5, 6}, the write happens on 6; for {5} alone, it does
     * not happen in that call.
     */
    public boolean calendarReadGranted = false;//用于日历权限
    public boolean calendarWriteGranted = false;//用于日历权限

    /**
     * 开启权限设置引导页面，结果通过监听器回调
     *
     * @param context        上下文
     * @param requestCodes   请求的权限
     * @param listener       权限申请结果监听器
     * @param romInterpreter 打开系统权限设置页并检查权限的实现
     */
    public static void startForResult(Context context, int[] requestCodes, ResultListener listener, PermissionRomInterpreter romInterpreter) {
        // Type 0 carries no permission names; an empty or missing code array makes handleIntent
        // open the ROM settings page directly.
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permission_type", 0);
        intent.putExtra("request_code", requestCodes);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so service or application contexts need the flag.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Both statics are assigned before startActivity, because handleIntent and the result
        // callbacks read them.
        resultListener = listener;
        PermissionActivity.romInterpreter = romInterpreter;
        context.startActivity(intent);
    }

    /**
     * 开启权限申请授权页面，授权结束将以{@link Marker}的消息形式发送。
     * 6.0以下直接返回。
     *
     * @param context      上下文
     * @param hashCode     授权请求唯一标识码
     * @param permissions  申请的权限
     * @param requestCodes 申请的权限对应的requestCode
     */
    public static void startRequest(Context context, long hashCode, String[] permissions, int[] requestCodes) {
        // Below Android M, runtime permissions are granted at install time, so this returns
        // without starting the activity or posting any Marker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("req_hash_code", hashCode);
        intent.putExtra("permission_type", 1);
        // Always false from this entry point, so handleIntent takes the request path and not the
        // app-start path.
        intent.putExtra("permission_is_appstart", false);
        intent.putExtra("request_permissions", permissions);
        intent.putExtra("request_code", requestCodes);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Makes the host window fill the screen so the dialogs shown over it cover the whole
        // display.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handleIntent();
    }

    /**
     * Runs from both onCreate and onNewIntent, so a reused instance restarts the flow with the new
     * extras.
     */
    public final void handleIntent() {
        context = this;
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }
        requestType = intent.getIntExtra("permission_type", -1);

        switch (requestType) {
            case 0:
                requestCodes = intent.getIntArrayExtra("request_code");
                // Exceptions from the settings page are reported with error codes: 1 for a missing
                // activity, 2 for an illegal state and 3 for any other failure; 4 means no
                // interpreter was set.
                if (requestCodes == null || requestCodes.length <= 0) {
                    if (romInterpreter != null) {
                        try {
                            romInterpreter.startPermissionSetting(this);
                        } catch (ActivityNotFoundException exception) {
                            handleOpenFailure(exception, 1);
                        } catch (IllegalStateException exception) {
                            handleOpenFailure(exception, 2);
                        } catch (Exception exception) {
                            handleOpenFailure(exception, 3);
                        }
                    } else {
                        handleOpenFailure(null, 4);
                    }
                } else {
                    // Only the first code selects the permission name shown in the dialog. The
                    // intent is null here, which is passed on to StartIntentClickListener.
                    showSettingsDialog(requestCodes[0], null);
                }
                break;
            case 1:
                boolean isAppStart = intent.getBooleanExtra("permission_is_appstart", false);
                permissions = intent.getStringArrayExtra("request_permissions");
                requestCodes = intent.getIntArrayExtra("request_code");
                reqHashCode = intent.getLongExtra("req_hash_code", -1);
                // Requires a request id and non-empty arrays of the same length; otherwise
                // dispatchResult posts a denied Marker and finishes, so the caller still gets an
                // answer.
                if (isLegal()) {
                    // Closes any dialogs left from an earlier intent before a new request starts.
                    dismissDialogs();
                    if (!isAppStart) {
                        // The multi-permission path sets fromAppStart and a PermissionHost
                        // explicitly, while the single path below sets neither and keeps its own
                        // callback and intent listener.
                        if (permissions.length > 1) {
                            PermissionRequestState request = (PermissionRequestState) LiveAppUtils.toPermissionTarget(this);
                            request.permissions = permissions;
                            request.fromAppStart = false;
                            request.requestCodes = requestCodes;
                            request.grantedListener = new MultiPermissionCallback(this, permissions);
                            request.permissionHost = new PermissionHost(this);
                            request.stage = 0;
                            request.intentCallback = new MultiPermissionIntentListener(this);
                            request.request();
                        } else {
                            String permission = permissions[0];
                            int requestCode = requestCodes[0];
                            PermissionRequestState request = (PermissionRequestState) LiveAppUtils.toPermissionTarget(this);
                            request.permissions = new String[]{permission};
                            request.requestCodes = new int[]{requestCode};
                            request.grantedListener = new SinglePermissionCallback(this);
                            request.stage = 0;
                            request.intentCallback = new SinglePermissionIntentListener(this);
                            request.request();
                        }
                    }
                } else {
                    // Posts a denied Marker and finishes.
                    dispatchResult(isAppStart);
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Delegates to postResultAndFinish, which ignores isAppStart.
     */
    public final void dispatchResult(boolean isAppStart) {
        postResultAndFinish(isAppStart);
    }

    /**
     * 回调悬浮窗权限检查结果并结束页面
     */
    public final void notifyCallbackAndFinish() {
        // Asks the interpreter for the current permission state and forwards it. The listener is
        // then cleared and the check flag is set whether or not a callback happened.
        if (resultListener != null && romInterpreter != null) {
            Boolean result = romInterpreter.checkPermission(context);
            resultListener.onResult(result);
        }

        resultListener = null;
        AppConfig.setHasCheckFloatWindowPermission(true);
        finish();
    }


    /**
     * The code indexes R.array.array_permission; for example, code 3 shows the fourth name. If the
     * array cannot be loaded, the name stays empty.
     */
    public final void showSettingsDialog(int code, Intent intent) {
        if (permissionDialog == null) {
            permissionDialog = new EffectDialog(this);
        }
        String permissionName = "";
        int permissionArray = R.array.array_permission;
        String[] permissionNames = null;
        try {
            permissionNames = AppContext.getContext().getResources().getStringArray(permissionArray);
        } catch (Resources.NotFoundException e) {
            CLog.e("AppResHelper", "getStrArray(%d) id not found!", e, new Object[]{permissionArray, true});
        } catch (Exception e) {
            CLog.e("AppResHelper", "getStrArray(%d) exception!", e, new Object[]{permissionArray, true});
        }
        if (permissionNames != null) {
            permissionName = permissionNames[code];
        }
        // The positive button carries the cancel label and a RetryClickListener, and the negative
        // one opens the given intent. The negative text colour is adjusted after the builder
        // calls.
        permissionDialog.setCancelable2(false)
                .setCanceledOnTouchOutside2(false)
                .setDialogTitle(AppResHelper.getString2(R.string.ccrlsdk_text_open_permission))
                .setMessage(AppResHelper.getString2(R.string.ccrlsdk_tips_6_0_not_requisite_permission_no_rationale, permissionName))
                .setPositiveButton(AppResHelper.getString2(R.string.ccrlsdk_btn_permission_cancel))
                .setPositiveClickListener(new RetryClickListener(this))
                .setNegativeButton(AppResHelper.getString2(R.string.ccrlsdk_btn_to_open_permission))
                .setNegativeClickListener(new StartIntentClickListener(this, intent));
        permissionDialog.setNegativeTextColor();
        // Any exception from show is only logged, so the activity stays open without a visible
        // dialog.
        try {
            permissionDialog.show();
        } catch (Exception e) {
            Log.e("UITools", "showNiftyDialog", e, true);
        }
        // Cancelability is applied again on the dialog itself after showing, along with the
        // builder-style calls above.
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Each dialog is dismissed and set to null, so showSettingsDialog creates a new
     * permissionDialog next time.
     */
    public final void dismissDialogs() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * For example, two permission names with one request code fail, as does any request still
     * carrying reqHashCode -1.
     */
    private boolean isLegal() {
        return reqHashCode != -1 && (permissions != null && permissions.length > 0)
                && (requestCodes != null && requestCodes.length > 0)
                && (permissions.length == requestCodes.length);
    }

    /**
     * 按权限名重新申请单个权限
     */
    public final void requestPermissionByName(int requestCode, String permission) {
        // Empty names are ignored. directRequest is set and no callbacks are attached, unlike the
        // requests built in handleIntent.
        if (StringUtils.isNotEmpty(permission)) {
            PermissionRequestState request = (PermissionRequestState) LiveAppUtils.toPermissionTarget(this);
            request.directRequest = true;
            request.permissions = new String[]{permission};
            request.requestCodes = new int[]{requestCode};
            request.request();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because handleIntent reads getIntent(); without it, a reused
        // instance would run the old extras again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For type 0, any permission result ends the flow with a fresh floating-window check.
        switch (requestType) {
            case 0:
                notifyCallbackAndFinish();
                break;
            case 1:
                // The active request is looked up by a key built from this activity and
                // requestCode. If no entry exists, the result is dropped.
                PermissionRequest request = PermissionRequestState.activeRequests.get(LiveAppUtils.buildRequestKey(this, requestCode));
                if (request != null) {
                    PermissionRequestState requestState = (PermissionRequestState) request;
                    if (requestState.grantedListener != null) {
                        // Only the first grant result is checked, even when several permissions
                        // were requested together.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // With a grant listener, a grant goes to the app-start check or
                            // straight to notifyGranted, and a denial goes to the rationale path.
                            if (requestState.fromAppStart) {
                                LiveAppUtils.handlePermissionCheck(request);
                            } else {
                                LiveAppUtils.notifyGranted(request);
                            }
                        } else {
                            LiveAppUtils.requestPermissionWithRationale(request);
                        }
                    } else {
                        // Without a grant listener, the same grant test chooses between
                        // checkAndRequest and requestPermissionsDirect, and a denial asks again
                        // through requestPermission.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (requestState.fromAppStart) {
                                LiveAppUtils.checkAndRequest(request);
                            } else {
                                LiveAppUtils.requestPermissionsDirect(request);
                            }
                        } else {
                            LiveAppUtils.requestPermission(request);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings page is the type-0 signal to re-check the permission and
        // report it. Other types ignore activity results.
        switch (requestType) {
            case 0:
                notifyCallbackAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        // Clears the whole activeRequests table, so results that arrive later find no entry in
        // onRequestPermissionsResult.
        PermissionRequestState.activeRequests.clear();
    }

    /**
     * These static accessors let the listener classes drive this activity's dialogs, state and
     * results.
     */
    public static void openSettingsDialog(PermissionActivity activity, int code, Intent intent) {
        activity.showSettingsDialog(code, intent);
    }

    public static void finishWithResult(PermissionActivity activity, boolean isAppStart) {
        activity.postResultAndFinish(isAppStart);
    }

    /**
     * Returns the value it just stored, so a caller can set and test it in one expression.
     */
    public static boolean setResultPending(PermissionActivity activity, boolean resultPending) {
        activity.resultPending = resultPending;
        return resultPending;
    }

    public static Handler getHandler(PermissionActivity activity) {
        return activity.handler;
    }

    public static boolean isResultPending(PermissionActivity activity) {
        return activity.resultPending;
    }

    public static int getRequestType(PermissionActivity activity) {
        return activity.requestType;
    }

    public static void requestSinglePermission(PermissionActivity activity, int code, String permission) {
        activity.requestPermissionByName(code, permission);
    }

    /**
     * Posts a granted Marker, records success for every requested code and finishes; the success
     * argument is passed on but not used to choose the outcome.
     */
    public static void completeWithResult(PermissionActivity activity, boolean success) {
        activity.postPermissionEvent(success, true);
        activity.applyPermissionSuccess(true);
        activity.finish();
    }

    /**
     * The denied path: it posts a Marker with hasGranted false, records failure for each code and
     * finishes.
     */
    public final void postResultAndFinish(boolean isAppStart) {
        Marker marker = new Marker(reqHashCode, false);
        EventBus.getDefault().post(marker);

        applyPermissionSuccess(false);
        finish();
    }

    public final void postPermissionEvent(boolean success, boolean hasGranted) {
        // Subscribers use reqHashCode to match this event to the hash code they passed to
        // startRequest.
        Marker marker = new Marker(reqHashCode, hasGranted);
        EventBus.getDefault().post(marker);
    }

    /**
     * 标记应用层对各项权限的申请是否曾经成功过
     */
    public final void applyPermissionSuccess(boolean success) {
        // The flags are written only when the two arrays have the same length. Codes 0 to 4 map
        // one by one to the storage, location, phone state, camera and microphone flags, and
        // unknown codes are skipped.
        if (permissions != null && requestCodes != null && permissions.length == requestCodes.length) {
            for (int requestCode : requestCodes) {
                switch (requestCode) {
                    case 0:
                        AppConfig.setStoragePermissionsApplySuccess(success);
                        break;
                    case 1:
                        AppConfig.setLocationPermissionsApplySuccess(success);
                        break;
                    case 2:
                        AppConfig.setPhoneStatePermissionsApplySuccess(success);
                        break;
                    case 3:
                        AppConfig.setCameraPermissionsApplySuccess(success);
                        break;
                    case 4:
                        AppConfig.setMicPermissionsApplySuccess(success);
                        break;
                    case 5:
                        calendarReadGranted = true;
                        if (calendarReadGranted && calendarWriteGranted) {
                            AppConfig.setCalendarPermissionsApplySuccess(success);
                        }
                        break;
                    case 6:
                        calendarWriteGranted = true;
                        if (calendarReadGranted && calendarWriteGranted) {
                            AppConfig.setCalendarPermissionsApplySuccess(success);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * errorCode tells apart the failure kinds chosen in handleIntent. When there is no exception,
     * the report uses a fixed message saying the interpreter is null.
     */
    public void handleOpenFailure(Exception e, int errorCode) {
        String result = "PermissionActivity:PermissionRomInterpreterImpl is null";
        if (e != null) {
            CLog.e("PermissionActivity", e.toString());
            Log.e("PermissionUtil", "deviceName=" + DeviceInfo.getDeviceModel() + "deviceVersion=" + Build.VERSION.SDK_INT
                    + "\nexceptionMessage=" + e.getMessage(), true);
            result = e.getMessage();
        }
        // Asks the user to enable the floating-window permission in system settings, since the
        // settings page could not be opened here.
        LiveAppUtils.showToast(context, "请去系统设置中打开悬浮窗权限以获得良好的用户体验", Toast.LENGTH_LONG);
        ReportUtil.sendPermissionApplyError(context, errorCode, result, DeviceInfo.getDeviceModel(), Build.VERSION.SDK_INT);
        // The listener still gets the current check result, and the check flag is still set, so
        // the caller's flow finishes even when opening settings fails.
        if (resultListener != null && romInterpreter != null) {
            Boolean tempResult = romInterpreter.checkPermission(context);
            resultListener.onResult(tempResult);
        }
        AppConfig.setHasCheckFloatWindowPermission(true);
        finish();
    }

    public interface RomInterpreter {
        void onConfirm();
    }

    /**
     * Receives the Boolean from romInterpreter.checkPermission, either after the user returns from
     * settings or after a failure to open them.
     */
    public interface ResultListener {
        void onResult(Boolean result);
    }
}
