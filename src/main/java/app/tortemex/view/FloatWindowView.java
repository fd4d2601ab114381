/*
 * Runs a floating tool window that the platform WindowManager places on screen: a draggable anchor
 * button, a menu, a one-line chat preview and an expandable chat list. Each touch goes first to a
 * gesture detector, which sends single taps to handleTap. It then goes to a drag state machine
 * that moves the window by rewriting the shared static layoutParams and applying them through
 * updateWindowLocation. The flags enableChat, enableChatList, enableMenu and anchorCollapsed set
 * visibility in the toggle methods, and computeWindowSize maps them to one of four preset sizes.
 */
package app.tortemex.view;

import app.device.notch.DeviceNotch;
import app.device.DeviceInfo;
import app.manager.AppContext;
import app.sdk.resource.AppResHelper;
import app.tortemex.core.RoomShareController;
import app.tortemex.room.RoomController;
import app.tortemex.room.RoomManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.FloatWinParam;
import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextSwitcher;

/**
 * Floating live tool window: anchor button, menu, single chat line and expandable chat list.
 * The anchor can be dragged and docks half-hidden at the left edge.
 */
public class FloatWindowView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "TAG_FLOAT_WIN";

    /**
     * These five fields are static, so every instance shares them; each constructor call replaces
     * windowManager and maskView, and setParams replaces layoutParams for all instances.
     */
    public static WindowManager windowManager;
    public static View maskView;
    public static int windowWidth;
    /**
     * Must be supplied through setParams before the first touch, tap or size update, because those
     * paths read and write it with no null check.
     */
    public static WindowManager.LayoutParams layoutParams;
    public static int windowHeight;

    public GestureDetectorCompat gestureDetector;
    public RoomManager roomControllerManager;
    public int touchSlop = 0;
    public boolean landscape;
    public float pressedX;
    public float pressedY;
    public float touchX;
    public float touchY;
    public float moveRawX = 0.0F;
    public float moveRawY = 0.0F;
    /**
     * Set at ACTION_DOWN to the gap between the view's real screen origin and the layoutParams
     * position; clampWindowPosition subtracts these so a drag moves the window exactly as far as
     * the finger.
     */
    public int offsetX;
    public int offsetY;
    public boolean overlayEnabled = false;
    /**
     * In landscape, the smallest x the window may take; in any orientation, a drag dropped at or
     * below this x collapses the anchor. It is recomputed at every press as 0 or statusBarHeight.
     */
    public int leftLimit = 0;

    /**
     * enableChat starts true and the others start false, so the size computed in the constructor
     * is the chat-line size.
     */
    public boolean enableChat = true;
    public boolean enableChatList = false;
    public boolean enableMenu = false;
    public boolean anchorCollapsed = false;
    public boolean dragging = false;

    // views
    public ImageView ivAnchor;
    public RelativeLayout rootMenu;
    public ImageView btnHide;
    public LivingToolSingleChatTextSwitcher bottomTip;
    public ImageView btnFold;
    public View newMsgHint;
    public View netView;
    public RelativeLayout viewCC;
    public ImageView btnAddFriend;
    public ListView chatList;

    // Window sizes per state: collapsed anchor, menu, chat line and chat list.
    public static int ccAnchorW;
    public static int ccAnchorH;
    public static int menuWLimit;
    public static int menuHLimit;
    public static int chatLineW;
    public static int chatLineH;
    public static int menuActionW;
    public static int menuActionH;
    public static int statusBarHeight;

    public FloatWindowView(Context context, FloatWinParam param, RoomManager roomManager) {
        super(context);
        roomControllerManager = roomManager;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.ccrlsdk_layout_living_float_window, this);
        ivAnchor = (ImageView) findViewById(R.id.img_toolbar_anchor);
        netView = findViewById(R.id.rl_viewer_net);
        TextView viewer = (TextView) findViewById(R.id.tv_viewer_num);
        btnAddFriend = (ImageView) findViewById(R.id.btn_toolbar_person);
        btnHide = (ImageView) findViewById(R.id.btn_toolbar_share);
        chatList = (ListView) findViewById(R.id.listview_toolbar_chat);
        rootMenu = (RelativeLayout) findViewById(R.id.layout_toolbar_menu);
        viewCC = (RelativeLayout) findViewById(R.id.layout_toolbar_content);
        bottomTip = (LivingToolSingleChatTextSwitcher) findViewById(R.id.switcher_toolbar_single_chat);
        btnFold = (ImageView) findViewById(R.id.btn_toolbar_chat_fold);
        newMsgHint = findViewById(R.id.rl_first_msg);
        maskView = findViewById(R.id.view_mask);
        btnHide.setSelected(true);
        btnAddFriend.setOnClickListener(this);
        btnFold.setOnClickListener(this);

        gestureDetector = new GestureDetectorCompat(getContext(), new TapGestureListener());
        ViewConfiguration cfg = ViewConfiguration.get(getContext());
        touchSlop = cfg.getScaledTouchSlop();

        int viewCCw = AppResHelper.getDimensionPixelOffset2(R.dimen.game_mlive_tool_win_content_width);
        int viewCCml = AppResHelper.getDimensionPixelOffset2(R.dimen.game_mlive_tool_win_content_margin_left);
        int viewCCmt = AppResHelper.getDimensionPixelOffset2(R.dimen.game_mlive_tool_win_content_margin_top);
        int ivS = AppResHelper.getDimensionPixelOffset2(R.dimen.game_mlive_tool_win_anchor_box_size);
        int chatLH = AppResHelper.getDimensionPixelOffset2(R.dimen.game_mlive_tool_win_chat_item_height);
        int chatListH = AppResHelper.getDimensionPixelOffset2(R.dimen.game_mlive_tool_win_chat_list_height);
        ccAnchorW = ivS;
        ccAnchorH = ivS;
        // The menu window and the chat-line window share one size: the content width plus its left
        // margin, by one anchor height. For example, content 200, margin 10 and anchor 40 give 210
        // by 40.
        menuWLimit = viewCCw + viewCCml;
        menuHLimit = ccAnchorW;
        chatLineW = menuWLimit;
        chatLineH = menuHLimit;
        menuActionW = chatLineW;
        // The chat-list window keeps that width and stacks a chat item, the content top margin and
        // the list; for 30, 5 and 150 it is 185 high.
        menuActionH = chatLH + viewCCmt + chatListH;
        computeWindowSize();
        Context appCtx = AppContext.getApplication();
        // The status bar height is read once through reflection and cached in AppResHelper. If the
        // lookup throws, the error is logged and the value stays 0, which makes leftLimit 0 as
        // well.
        if (AppResHelper.statusBarHeight == 0) {
            try {
                Class<?> cls = Class.forName("com.android.internal.R$dimen");
                Object dimen = cls.newInstance();
                int id = ((Integer) cls.getField("status_bar_height").get(dimen)).intValue();
                AppResHelper.statusBarHeight = appCtx.getResources().getDimensionPixelSize(id);
            } catch (Exception e) {
                CLog.e("DensityUtil", e.toString());
            }
        }
        statusBarHeight = AppResHelper.statusBarHeight;
    }

    public void removeFloatWindow() {
        CLog.i(TAG, "FloatWindowSmallView removeFloatWindow", Boolean.valueOf(true));
        AppResHelper.removeSmallWindow(getContext(), false);
    }

    public void release() {
        // Nothing to release.
    }

    public RoomController getController(String key) {
        return roomControllerManager == null ? null : roomControllerManager.getController(key);
    }

    public RoomManager getRoomControllerManager() {
        return roomControllerManager;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Toggles only visibility and flags, not size; callers follow it with updateWindowSize.
     */
    public void toggleMenu() {
        if (enableMenu) {
            enableMenu = false;
            rootMenu.setVisibility(View.GONE);
            ivAnchor.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor);
            bottomTip.setVisibility(!enableChatList ? View.VISIBLE : View.GONE);
            newMsgHint.setVisibility(getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE);
        } else {
            // The list must close before enableMenu is set, because toggleChatList always clears
            // enableMenu and hides the menu; in the reverse order the menu would open and then be
            // shut at once.
            if (enableChatList) {
                toggleChatList();
            }
            enableMenu = true;
            viewCC.setVisibility(View.VISIBLE);
            rootMenu.setVisibility(View.VISIBLE);
            ivAnchor.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor_select);
            bottomTip.setVisibility(View.GONE);
            newMsgHint.setVisibility(View.GONE);
        }
        Log.i(TAG, "toggle menu state... enableMenu:" + enableMenu, false);
    }

    public final void toggleChat() {
        if (enableChat) {
            enableChat = false;
            viewCC.setVisibility(View.GONE);
            newMsgHint.setVisibility(View.GONE);
        } else {
            enableChat = true;
            newMsgHint.setVisibility(getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE);
            viewCC.setVisibility(View.VISIBLE);
        }
        Log.i(TAG, "toggle chat state... enableChat:" + enableChat, false);
    }

    /**
     * In both directions this closes the menu and reports the new list state to the room manager,
     * and it leaves resizing to the caller.
     */
    public final void toggleChatList() {
        if (enableChatList) {
            enableChatList = false;
            if (enableChat) {
                bottomTip.setVisibility(View.VISIBLE);
                newMsgHint.setVisibility(getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE);
            } else {
                bottomTip.setVisibility(View.GONE);
                newMsgHint.setVisibility(View.GONE);
            }
            chatList.setVisibility(View.GONE);
            btnFold.setImageResource(R.drawable.ccrlsdk_btn_triangle_arrow_down);
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
            // Each opening attaches a new ChatTouchListener. It sends mask touches back to
            // onTouchEvent unless the list is at its top and the touch is inside the share
            // controller's area.
            maskView.setOnTouchListener(new ChatTouchListener(this));
            enableChatList = true;
            bottomTip.setVisibility(View.GONE);
            newMsgHint.setVisibility(View.GONE);
            chatList.setVisibility(View.VISIBLE);
            btnFold.setImageResource(R.drawable.ccrlsdk_btn_triangle_arrow_up);
        }
        // Unlike getController, this line dereferences roomControllerManager directly, so the view
        // must have been built with a room manager.
        roomControllerManager.dispatchActive(enableChatList);
        enableMenu = false;
        rootMenu.setVisibility(View.GONE);
        ivAnchor.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor);
        Log.i(TAG, "toggle chat list state ... enableChat:" + enableChat + ", enableChatList:" + enableChatList, false);
    }

    private boolean getNeedShowOpenLiveMsg() {
        RoomShareController share = (RoomShareController) getController("roomcontrollers.RoomShareController");
        return share != null && share.shouldShowOpenLiveMsg();
    }

    public final void clampWindowPosition() {
        if (offsetY != 0) {
            layoutParams.y -= offsetY;
        }
        if (offsetX != 0 && landscape) {
            // Example: a press at raw x 300 with local x 20 puts the view's screen left at 280;
            // with layoutParams.x at 250, offsetX is 30. A move to raw x 400 gives 380, and
            // subtracting 30 gives 350, which is exactly 100 past the start, as far as the finger
            // moved.
            layoutParams.x -= offsetX;
        }
        if (layoutParams.x <= leftLimit && landscape) {
            layoutParams.x = leftLimit;
        }
    }

    public final void updateWindowLocation() {
        // Also stores the same params in AppResHelper.smallWindowParams.
        windowManager.updateViewLayout(this, layoutParams);
        AppResHelper.smallWindowParams = layoutParams;
        Log.v(TAG, "update window location ... x:" + layoutParams.x
                + ", y:" + layoutParams.y + ", w:" + windowWidth + ", h:" + windowHeight, false);
    }

    /**
     * Any toggle that changes which parts are visible should be followed by this call, so the
     * window takes the new size.
     */
    public final void updateWindowSize() {
        computeWindowSize();
        WindowManager.LayoutParams params = layoutParams;
        params.width = windowWidth;
        params.height = windowHeight;
        windowManager.updateViewLayout(this, params);
        Log.i(TAG, "update window size...windowViewWidth:" + windowWidth + ", windowViewHeight:" + windowHeight, false);
    }

    /**
     * Checks in order: chat with the list open, then the chat line, then the menu, then the bare
     * anchor. The menu branch is reached only while chat is off; with chat on, an open menu gets
     * the chat-line size, which is the same anyway.
     */
    public final void computeWindowSize() {
        if (enableChat && enableChatList) {
            windowWidth = menuActionW;
            windowHeight = menuActionH;
        } else if (enableChat) {
            windowWidth = chatLineW;
            windowHeight = chatLineH;
        } else if (enableMenu) {
            windowWidth = menuWLimit;
            windowHeight = menuHLimit;
        } else {
            windowWidth = ccAnchorW;
            windowHeight = ccAnchorH;
        }
        Log.v(TAG, "compute window size ... windowViewWidth:" + windowWidth
                + ", windowViewHeight:" + windowHeight, false);
    }

    /**
     * Acts only on a real change: the outer test skips collapsing an anchor that is already
     * collapsed, and the inner test skips expanding one that is not collapsed.
     */
    public final void setCollapsed(boolean collapsed) {
        if (!collapsed || !anchorCollapsed) {
            if (collapsed || anchorCollapsed) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivAnchor.getLayoutParams();
                if (collapsed) {
                    // The list closes before chat, so its tip logic still sees enableChat; it also
                    // clears the menu, so the menu toggle then runs only if the menu was open on
                    // its own.
                    if (enableChatList) {
                        toggleChatList();
                    }
                    if (enableChat) {
                        toggleChat();
                    }
                    if (enableMenu) {
                        toggleMenu();
                    }
                    anchorCollapsed = true;
                    // A negative margin of half the anchor width pushes half the anchor past the
                    // window's left edge.
                    lp.leftMargin = -ccAnchorW / 2;
                    netView.setVisibility(View.GONE);
                } else {
                    // Collapsing left enableChat false, so this toggle turns chat back on.
                    toggleChat();
                    anchorCollapsed = false;
                    lp.leftMargin = 0;
                    netView.setVisibility(View.VISIBLE);
                }
                // This runs after the flags change, so the window shrinks to the anchor size on
                // collapse and grows to the chat-line size on expand.
                updateWindowSize();
                ivAnchor.setLayoutParams(lp);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first, so a short tap also reaches handleTap apart
        // from the drag logic below.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedX = event.getRawX();
                pressedY = event.getRawY();
                touchX = event.getX();
                touchY = event.getY();
                boolean landCheck = false;
                Context appCtx = AppContext.getApplication();
                if (appCtx == null) {
                    android.util.Log.w("DeviceInfo", "isLandscapeOrientation(ctx) ctx is null !");
                } else if (appCtx instanceof Activity) {
                    int orientation = ((Activity) appCtx).getRequestedOrientation();
                    landCheck = DeviceInfo.isLandscapeOrientation(orientation);
                } else {
                    DisplayMetrics dm = appCtx.getResources().getDisplayMetrics();
                    landCheck = dm.widthPixels > dm.heightPixels;
                }
                landscape = landCheck;
                overlayEnabled = DeviceNotch.strategy.hasNotch();
                // These offsets compare the view's real screen position (raw point minus local
                // point) with layoutParams. leftLimit becomes statusBarHeight only when a notch is
                // reported and that screen left, minus the status bar height, differs from
                // layoutParams.x.
                offsetX = (int) (pressedX - touchX - layoutParams.x);
                offsetY = (int) ((pressedY - touchY) - layoutParams.y);
                // Docking edge: the status bar height, unless the overlay is off or the window already sits at that offset.
                leftLimit = (pressedX - touchX) - statusBarHeight == layoutParams.x || !overlayEnabled
                        ? 0 : statusBarHeight;
                dragging = false;
                if (AppResHelper.isPointInView(ivAnchor, (int) touchX, (int) touchY)) {
                    ivAnchor.setPressed(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A drag released at or left of leftLimit docks the anchor instead of applying
                    // the final position.
                    if (layoutParams.x <= leftLimit) {
                        setCollapsed(true);
                    } else {
                        moveRawX = event.getRawX();
                        moveRawY = event.getRawY();
                        layoutParams.x = (int) (moveRawX - touchX);
                        layoutParams.y = (int) (moveRawY - touchY);
                        clampWindowPosition();
                        updateWindowLocation();
                    }
                }
                ivAnchor.setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                moveRawX = event.getRawX();
                moveRawY = event.getRawY();
                if (dragging) {
                    layoutParams.x = (int) (moveRawX - touchX);
                    layoutParams.y = (int) (moveRawY - touchY);
                    clampWindowPosition();
                    // This has no effect unless the anchor is collapsed, so dragging a docked
                    // anchor expands it on the first move.
                    setCollapsed(false);
                    updateWindowLocation();
                } else {
                    float dx = moveRawX - pressedX;
                    float dy = moveRawY - pressedY;
                    // Example: with a slop of 8, a move of 5 on each axis stays a tap, while 9 on
                    // either axis starts the drag.
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        dragging = true;
                        layoutParams.x = (int) (moveRawX - touchX);
                        layoutParams.y = (int) (moveRawY - touchY);
                        clampWindowPosition();
                        setCollapsed(false);
                        updateWindowLocation();
                    }
                }
                break;
        }
        // Returns true for every action, so the view keeps receiving the MOVE and UP events that
        // follow a DOWN.
        return true;
    }

    /**
     * Coordinates are view-local. A tap on the anchor toggles the menu, a tap on the content area
     * toggles the chat list, and a tap anywhere else does nothing.
     */
    public static void handleTap(FloatWindowView view, float x, float y) {
        if (AppResHelper.isPointInView(view.ivAnchor, (int) x, (int) y)) {
            if (layoutParams.x <= view.leftLimit) {
                // A docked anchor is first moved one pixel past leftLimit so it no longer counts
                // as docked, then expanded and repositioned before the menu toggles.
                layoutParams.x = view.leftLimit + 1;
                view.setCollapsed(false);
                view.updateWindowLocation();
            }
            view.toggleMenu();
            view.updateWindowSize();
        } else if (AppResHelper.isPointInView(view.viewCC, (int) x, (int) y)) {
            view.toggleChatList();
            view.updateWindowSize();
        }
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            FloatWindowView.handleTap(FloatWindowView.this, event.getX(), event.getY());
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        CLog.d(TAG, "tortemex menu click");
        // The fold button behaves like a tap on the content area; the person button launches
        // LivePersonActivity with a source string and the value 1.
        if (v.getId() == R.id.btn_toolbar_chat_fold) {
            toggleChatList();
            updateWindowSize();
        } else if (v.getId() == R.id.btn_toolbar_person) {
            LivePersonActivity.launch("from_float_window", 1);
        }
    }

    public static ListView getChatList(FloatWindowView owner) {
        return owner.chatList;
    }
}
