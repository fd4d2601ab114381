/*
 * Lets the user bind a phone number by asking for an SMS verification code over TCP (command 3/26)
 * and then submitting number and code (command 3/27). Replies arrive as CodeHolder events on the
 * event bus. MODE_PAUSE events carry a VerifyCodeInfo that can open a send-SMS dialog and start a
 * one-second countdown on the get-code button. MODE_RESUME events carry a BindPhoneInfo that
 * either stores the number and reports a result to the host or shows an error toast. Helper
 * objects built with this fragment read and set its state through the static accessors, and
 * phoneValid together with codeValid decides whether the next-step button is enabled.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import app.support.text.builder.LogBuilder;
import app.live.record.auth.zhima.AuthCallback;
import app.live.record.auth.zhima.listener.CancelDialogListener;
import app.live.record.auth.zhima.listener.CountDownMapper;
import app.live.record.auth.zhima.listener.CountDownObserver;
import app.live.record.auth.zhima.listener.PhoneTextWatcher;
import app.live.record.auth.zhima.listener.SendMessageListener;
import app.live.record.auth.zhima.listener.VerifyCodeTextWatcher;
import app.manager.AppContext;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;
import app.live.helper.BindPhoneHandler;
import app.live.helper.LiveAppUtils;
import app.live.helper.VerifyCodeHandler;
import app.realname.event.CodeHolder;
import app.sdk.ui.dialog.EffectDialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlivesdk.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 实名认证绑定手机fragment
 */

public class AuthBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public TextView nextStepButton;
    public TextView getCodeButton;
    public ImageView deletePhoneButton;
    public ImageView deleteVerifyButton;
    public TextView sendMessageText;
    public TextView sendNumText;
    /**
     * Built once per view in onCreateView and shown only when a verify-code reply asks the user to
     * send an SMS; the positive button is labelled cancel and the negative button is labelled send
     * message.
     */
    public EffectDialog messageDialog;
    /**
     * Created anew for each countdown and registered with the host's disposables, then removed
     * from them in updateCountDown once a negative value arrives.
     */
    public DisposableObserver<Integer> countDownObserver;
    /**
     * Copied from the last successful verify-code reply. It also picks the countdown text: a
     * formatted time when true, plain seconds when false.
     */
    public boolean needShowMessage;
    /**
     * Recipient and body for the SMS from the last reply; they stay empty until a reply with
     * needUpdateLayout arrives.
     */
    public String smsPhone = "";
    public String smsWord = "";
    //手机号是否正确
    public boolean phoneValid = false;
    /**
     * Set from outside through setCodeValid; updateNextStepButton enables the button only when
     * this and phoneValid are both true.
     */
    public boolean codeValid = false;
    public AuthCallback authCallback;
    /**
     * Stores the host activity as the callback; a context that does not implement AuthCallback
     * throws IllegalArgumentException, so the fragment fails as soon as it is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthCallback) {
            authCallback = (AuthCallback) getActivity();
        } else {
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Finds the views, wires click and text listeners, and builds the SMS dialog; every click
        // goes to onClick, and each text change goes to the watchers, which hold this fragment.
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_auth_bind_phone, container, false);
        phoneInput = (EditText) view.findViewById(R.id.et_phone_number);
        verifyCodeInput = (EditText) view.findViewById(R.id.et_verify_code);
        nextStepButton = (TextView) view.findViewById(R.id.tv_auth_next_step);
        getCodeButton = (TextView) view.findViewById(R.id.tv_get_validate_code);
        deletePhoneButton = (ImageView) view.findViewById(R.id.img_delete_phone_number);
        deleteVerifyButton = (ImageView) view.findViewById(R.id.img_delete_verify_code);
        nextStepButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        deleteVerifyButton.setOnClickListener(this);
        deletePhoneButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        verifyCodeInput.addTextChangedListener(new VerifyCodeTextWatcher(this));
        // The dialog's content is inflated with no parent because EffectDialog hosts it through
        // setCustomView.
        View sendMessageView = LayoutInflater.from(getActivity()).inflate(R.layout.ccrlsdk_dialog_send_message, null);
        sendMessageText = (TextView) sendMessageView.findViewById(R.id.tv_send_text);
        sendNumText = (TextView) sendMessageView.findViewById(R.id.tv_send_num);
        messageDialog = new EffectDialog(getActivity()).setCancelable2(true)
                .setCanceledOnTouchOutside2(true)
                .setCustomView(sendMessageView)
                .setDialogTitle(null)
                .setPositiveButton(AppResHelper.getString(R.string.ccrlsdk_btn_cancle))
                .setPositiveClickListener(new CancelDialogListener(this))
                .setNegativeButton(AppResHelper.getString(R.string.ccrlsdk_btn_send_message))
                .setNegativeTextColor()
                .setNegativeClickListener(new SendMessageListener(this));
        // Registering here and unregistering in onDestroyView means onEvent only runs while the
        // views it updates exist.
        LiveAppUtils.registerBus(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LiveAppUtils.unregisterBus(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the two clear icons empty their field and hide themselves until
        // the watchers show them again.
        if (v.getId() == R.id.tv_get_validate_code) {
            requestVerifyCode();
        } else if (v.getId() == R.id.tv_auth_next_step) {
            submitBindPhone();
        } else if (v.getId() == R.id.img_delete_phone_number) {
            phoneInput.setText("");
            deletePhoneButton.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.img_delete_verify_code) {
            verifyCodeInput.setText("");
            deleteVerifyButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity after it is detached.
        authCallback = null;
    }


    //--------event-----------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeHolder event) {
        // MODE_PAUSE is treated as the verify-code reply and MODE_RESUME as the bind reply; any
        // other status is ignored. Both handled branches first hide the loading shown when the
        // request was sent.
        int status = event.value;
        if (status == CodeHolder.MODE_PAUSE) {
            authCallback.hideLoading();
            VerifyCodeInfo verifyCodeInfo = (VerifyCodeInfo) event.extra;
            if (verifyCodeInfo != null) {
                // needUpdateLayout selects the success path; otherwise the get-code button is
                // re-enabled and the rcode is turned into a toast.
                if (verifyCodeInfo.needUpdateLayout()) {
                    needShowMessage = verifyCodeInfo.needShowMessage();
                    smsPhone = verifyCodeInfo.smsPhone;
                    smsWord = verifyCodeInfo.smsWord;
                    if (needShowMessage) {
                        sendMessageText.setText(smsWord);
                        sendNumText.setText(smsPhone);
                        messageDialog.show();
                    }
                    // A countDown of zero or less starts no timer, so the button keeps whatever
                    // state the reply left it in.
                    if (verifyCodeInfo.countDown > 0) {
                        verifyCodeInfo.showCountDownTips();
                        AtomicInteger countTime = new AtomicInteger(verifyCodeInfo.countDown);
                        countDownObserver = new CountDownObserver(this);
                        // interval(0, 1, SECONDS) fires its first tick at once and then once per
                        // second on RxJava's computation scheduler. observeOn moves delivery to
                        // the main thread, because the observer ends up changing the button's
                        // views.
                        Observable.interval(0, 1, TimeUnit.SECONDS).map(new CountDownMapper(this, countTime)).observeOn(AndroidSchedulers.mainThread()).subscribe(countDownObserver);
                        // Handing the observer to the host lets the host dispose the ticking
                        // stream when it tears down.
                        authCallback.addDisposable(countDownObserver);
                    }
                } else {
                    resetGetCodeButton();
                    showVerifyCodeError(verifyCodeInfo.rcode);
                }
            } else {
                resetGetCodeButton();
            }
        } else if (status == CodeHolder.MODE_RESUME) {
            authCallback.hideLoading();
            BindPhoneInfo bindPhoneInfo = (BindPhoneInfo) event.extra;
            if (bindPhoneInfo != null) {
                // rcode 0 means success. The mobile is always stored, but the real-bind flag is
                // set only when it passes StringUtils.isMobile. Then a MODE_STOP event is posted
                // and the host receives setResult(1, -1).
                if (bindPhoneInfo.rcode == 0) {
                    UserConfig.setBindPhone(bindPhoneInfo.mobile);
                    if (StringUtils.isMobile(bindPhoneInfo.mobile)) {
                        UserConfig.setRealBindPhone(true);
                    }
                    // This fragment's own onEvent has no branch for MODE_STOP, so the post only
                    // affects other subscribers.
                    EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_STOP));
                    authCallback.setResult(1, -1);
                } else {
                    showBindPhoneError(bindPhoneInfo.rcode);
                }
            }
        }
    }

    /**
     * Returns the get-code button to its enabled blue state with the default text; used on failed
     * replies and at the end of a countdown.
     */
    public final void resetGetCodeButton() {
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(AppResHelper.getColor(R.color.color_0093fb));
        getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_phone_get_validate_code));
    }


    /**
     * Static accessors that let helper objects built with this fragment read and change its fields
     * and views.
     */
    public static ImageView getPhoneDeleteButton(AuthBindPhoneFragment fragment) {
        return fragment.deletePhoneButton;
    }
    public static boolean isPhoneValid(AuthBindPhoneFragment fragment) {
        return fragment.phoneValid;
    }

    /**
     * Returns the value it stored, so a caller can assign and test in one expression.
     */
    public static boolean setPhoneValid(AuthBindPhoneFragment fragment, boolean valid) {
        fragment.phoneValid = valid;
        return valid;
    }

    public static boolean setCodeValid(AuthBindPhoneFragment fragment, boolean valid) {
        fragment.codeValid = valid;
        return valid;
    }

    public static TextView getGetCodeButton(AuthBindPhoneFragment fragment) {
        return fragment.getCodeButton;
    }

    /**
     * Enabled with white text only when both phoneValid and codeValid are true; any other
     * combination disables it and greys the text.
     */
    public static void updateNextStepButton(AuthBindPhoneFragment fragment) {
        if (fragment.phoneValid && fragment.codeValid) {
            fragment.nextStepButton.setEnabled(true);
           fragment.nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_ffffff));
         } else {
            fragment.nextStepButton.setEnabled(false);
           fragment.nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_cccccc));
        }
    }

    /**
     * Forwards a countdown value to updateCountDown.
     */
    public static void applyCountDown(AuthBindPhoneFragment fragment,Integer seconds) {
        fragment.updateCountDown(seconds);
    }

    public static ImageView getDeleteVerifyButton(AuthBindPhoneFragment fragment) {
        return fragment.deleteVerifyButton;
    }

    public static EffectDialog getMessageDialog(AuthBindPhoneFragment fragment) {
        return fragment.messageDialog;
    }

    //------network-----------

    /**
     * 请求手机验证码
     */
    public void requestVerifyCode() {
        // The number must pass StringUtils.isMobile; otherwise a toast is shown and no request or
        // loading indicator starts.
        String phoneNumber = phoneInput.getText().toString();
        if (isPhoneNumberValid(phoneNumber)) {
            authCallback.showLoading();
            String phone = phoneInput.getText().toString();
            JsonData jsonData = JsonData.obtain();
            try {
                jsonData.mJsonData.put("mobile", phone);
                // Sends the mobile under command 3/26; VerifyCodeHandler takes the reply, and the
                // outcome is handled in onEvent's MODE_PAUSE branch. Exceptions from building or
                // sending are only logged.
                TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 26, jsonData, true, true, new VerifyCodeHandler());
            } catch (Exception e) {
                Log.e("AuthTcp", LogBuilder.create("verifyCodeInfo").append(e.getMessage()).toString(), false);
            }
        } else {
            LiveAppUtils.showToast(AppContext.getApplication(), AppResHelper.getString(R.string.ccrlsdk_login_sms_error_phone_number_is_invalid), Toast.LENGTH_SHORT);
        }
    }

    public void showVerifyCodeError(int errorCode) {
        // Codes 1 to 7 each have their own message; any other code, including 0 and negatives,
        // shows the network-error text.
        if (errorCode == 1) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_error_1, Toast.LENGTH_SHORT);
        } else if (errorCode == 2) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_error_2, Toast.LENGTH_SHORT);
        } else if (errorCode == 3) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_error_3, Toast.LENGTH_SHORT);
        } else if (errorCode == 4) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_error_4, Toast.LENGTH_SHORT);
        } else if (errorCode == 5) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_error_5, Toast.LENGTH_SHORT);
        } else if (errorCode == 6) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_error_6, Toast.LENGTH_SHORT);
        } else if (errorCode == 7) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
        } else {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
        }
    }

    public final void updateCountDown(Integer seconds) {
        // Zero or more keeps the button disabled and grey with the remaining time, for example 5
        // shows 5 seconds. A negative value, for example -1, stops the countdown by removing the
        // observer from the host and resetting the button.
        if (seconds >= 0) {
            getCodeButton.setTextColor(AppResHelper.getColor(R.color.color_999999));
            getCodeButton.setEnabled(false);
            if (needShowMessage) {
                getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_deadline_minute, LiveAppUtils.formatTime(seconds)));
            } else {
                getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_deadline, seconds));
            }
        } else {
            authCallback.removeDisposable(countDownObserver);
            resetGetCodeButton();
        }
    }

    /**
     * 发送短信
     *
     * @param smsPhone 向此手机发送短信
     * @param smsWord  发送消息内容
     */
    public void sendSms(String smsPhone, String smsWord) {
        // The smsto URI fills in the recipient and the "sms_body" extra pre-fills the text.
        // With no app for ACTION_SENDTO, such as on a tablet, the failure is only logged.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsPhone));
        smsIntent.putExtra("sms_body", smsWord);
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("AuthBindPhone", LogBuilder.create("sendSms").append(e.getMessage()).toString(), false);
        }
    }

    public void submitBindPhone() {
        // Does no local check of number or code; this path is reached from the next-step click.
        // The reply goes to BindPhoneHandler and is handled in onEvent's MODE_RESUME branch.
        authCallback.showLoading();
        String mobile = phoneInput.getText().toString();
        String verifycode = verifyCodeInput.getText().toString();
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("mobile", mobile);
            jsonData.mJsonData.put("vcode", verifycode);
            // Command 3/27 carries both mobile and vcode; a failure while building or sending is
            // only logged.
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 27, jsonData, true, true, new BindPhoneHandler());
        } catch (Exception e) {
            Log.e("AuthTcp", LogBuilder.create("bindPhone").append(e.getMessage()).toString(), false);
        }
    }

    public void showBindPhoneError(int errorCode) {
        // Codes 1 and 2 show the same message, and 7, 8, -2 and any unlisted code all show the
        // server-error text; -1 alone shows the network-error text.
        if (errorCode == 1) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_1, Toast.LENGTH_SHORT);
        } else if (errorCode == 2) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_1, Toast.LENGTH_SHORT);
        } else if (errorCode == 3) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_3, Toast.LENGTH_SHORT);
        } else if (errorCode == 4) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_4, Toast.LENGTH_SHORT);
        } else if (errorCode == 5) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_5, Toast.LENGTH_SHORT);
        } else if (errorCode == 6) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_6, Toast.LENGTH_SHORT);
        } else if (errorCode == 7) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
        } else if (errorCode == 8) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
        } else if (errorCode == -1) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
        } else if (errorCode == -2) {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
        } else {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
        }
    }


    public boolean isPhoneNumberValid(String phoneNumber) {
        // Phone validity is delegated entirely to StringUtils.isMobile.
        return StringUtils.isMobile(phoneNumber);
    }
}
