/*
 * Holds one permission request's parameters together with process-wide registries shared by all
 * requests; subclasses supply the host and the actual system call.
 */
package app.live.sdk.permission.runtime.request;

import app.core.common.permission.check.request.callback.PermissionGrantedListener;
import app.core.common.permission.check.request.callback.PermissionIntentCallback;
import app.core.common.permission.check.request.callback.PermissionRequestHost;
import app.live.helper.LiveAppUtils;
import app.live.sdk.permission.runtime.request.dispatch.PermissionDispatcher;
import app.permission.ActivityPermissionDispatcher;

import com.netease.cc.permission.PermissionActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限申请的参数与状态。request() 按 stage 取出当前权限和请求码，登记到 activeRequests 后向系统申请，
 * 结果由宿主的 onRequestPermissionsResult 按 key 取回
 */
public abstract class PermissionRequestState implements PermissionRequest {

    /**
     * Keyed by host and request code; a second request with the same key replaces the first. These
     * are plain, unsynchronized HashMaps.
     */
    public static final Map<String, PermissionRequestState> activeRequests = new HashMap<>();
    public static final Map<String, PermissionDispatcher> dispatchers = new HashMap<>();

    static {
        // Only PermissionActivity is registered, so getDispatcher returns null for any other host
        // class name.
        dispatchers.put(PermissionActivity.class.getName(), new ActivityPermissionDispatcher());
    }

    public String[] permissions;
    public String permission;
    /**
     * Parallel to permissions: requestCodes[i] is the code used when stage is i, so both arrays
     * need at least stage + 1 entries.
     */
    public int[] requestCodes;
    public int requestCode;
    public int stage;
    //0 打开应用详情设置页，其他打开系统设置页
    public int intentMode;
    public boolean fromAppStart;
    public boolean directRequest;
    public PermissionGrantedListener grantedListener;
    public PermissionIntentCallback intentCallback;
    public PermissionRequestHost permissionHost;

    public abstract Object hostObject();

    public abstract void requestPermissions(String[] permissions, int requestCode);

    public String requestKey() {
        // The key uses the current requestCode, which request() sets; before request() runs it is
        // still 0.
        return LiveAppUtils.buildRequestKey(hostObject(), requestCode);
    }

    @Override
    public void request() {
        // Example: permissions {A, B}, requestCodes {10, 11} and stage 1 give permission B and
        // code 11, yet both A and B are requested under code 11.
        permission = permissions[stage];
        requestCode = requestCodes[stage];
        // Registration comes before the system call, so the result handler can find this request
        // by key when the answer arrives.
        activeRequests.put(requestKey(), this);
        // 多个权限时一次申请全部，结果以第一个为准
        requestPermissions(permissions.length > 1 ? permissions : new String[]{permission}, requestCode);
    }

    @Override
    public void cancel() {
        // Only the registry entry is removed; cancel calls no system API.
        activeRequests.remove(requestKey());
    }

    public PermissionDispatcher getDispatcher(String hostClassName) {
        return dispatchers.get(hostClassName);
    }
}
