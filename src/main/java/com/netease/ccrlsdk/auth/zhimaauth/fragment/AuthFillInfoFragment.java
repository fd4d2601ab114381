/*
 * Asks for a real name and an identity number, or offers stored wallet real-name data in their
 * place. onCreateView chooses between the two layouts from RealNameConfig. In the manual layout,
 * the text watchers call onNameChanged and onIdChanged, and these keep nameValid and idValid
 * current, so the next-step button is enabled only when both hold. submitInfo then checks the
 * number against a pattern before handing name and number to the host and moving to the verifying
 * step.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import app.live.record.auth.zhima.AuthCallback;
import app.live.record.auth.zhima.listener.DeleteIdListener;
import app.live.record.auth.zhima.listener.DeleteNameListener;
import app.live.record.auth.zhima.listener.IdTextWatcher;
import app.live.record.auth.zhima.listener.NameTextWatcher;
import app.live.record.auth.zhima.listener.NextStepListener;
import app.live.record.auth.zhima.listener.WalletNotUseListener;
import app.live.record.auth.zhima.listener.WalletUseListener;
import app.manager.AppContext;
import app.sdk.resource.AppResHelper;
import app.live.helper.LiveAppUtils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.auth.model.WalletRealNameModel;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.ccrecordlivesdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填写实名认证信息fragment
 */

public class AuthFillInfoFragment extends BaseFragment {
    public EditText nameInput;
    public EditText idInput;
    public TextView nextStepButton;
    public ImageView deleteNameButton;
    public ImageView deleteIdButton;

    public TextView walletNameText;
    public TextView walletIdText;
    public TextView useWalletText;
    public TextView notUseWalletText;

    /**
     * Both start false, so the next-step button stays disabled until both fields have been edited
     * into a valid state.
     */
    public boolean nameValid = false;
    public boolean idValid = false;

    public AuthCallback authCallback;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement AuthCallback.
        authCallback = (AuthCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_auth_fill_info, container, false);
        // Stored wallet data picks the layout. Valid and usable data shows the wallet view with
        // masked name and number. Any other data shows the manual form.
        WalletRealNameModel walletInfo = WalletRealNameModel.parseWalletRealNameInfoFromJsonStr(RealNameConfig.getAuthWalletData());
        if (WalletRealNameModel.valid(walletInfo) && walletInfo.usable) {
            initWalletView(view);
            walletNameText.setText(walletInfo.shieldedName());
            walletIdText.setText(walletInfo.shieldedNum());
        } else {
            initManualView(view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        authCallback = null;
    }

    public void initManualView(View rootView) {
        // Manual mode assigns only the input views, and wallet mode assigns only the wallet views;
        // the other group stays null, so code touching a view group must run only in the mode that
        // created it.
        rootView.findViewById(R.id.layout_fill_real_name).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_waller_real_name).setVisibility(View.GONE);
        nameInput = (EditText) rootView.findViewById(R.id.et_real_name);
        idInput = (EditText) rootView.findViewById(R.id.et_identity_info);
        nextStepButton = (TextView) rootView.findViewById(R.id.tv_auth_next_step);
        deleteNameButton = (ImageView) rootView.findViewById(R.id.img_delete_real_name);
        deleteIdButton = (ImageView) rootView.findViewById(R.id.img_delete_identity_num);
        deleteNameButton.setOnClickListener(new DeleteNameListener(this));
        deleteIdButton.setOnClickListener(new DeleteIdListener(this));
        nameInput.addTextChangedListener(new NameTextWatcher(this));
        idInput.addTextChangedListener(new IdTextWatcher(this));

        nextStepButton.setOnClickListener(new NextStepListener(this));
    }

    public void initWalletView(View rootView) {
        // Shows the wallet block with use and not-use actions, both of which are handled by
        // listeners built with this fragment.
        rootView.findViewById(R.id.layout_fill_real_name).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_waller_real_name).setVisibility(View.VISIBLE);
        useWalletText = (TextView) rootView.findViewById(R.id.tv_use_wallet_info);
        notUseWalletText = (TextView) rootView.findViewById(R.id.tv_not_use_wallet_info);
        walletNameText = (TextView) rootView.findViewById(R.id.tv_wallet_real_name);
        walletIdText = (TextView) rootView.findViewById(R.id.tv_wallet_identity_info);
        useWalletText.setOnClickListener(new WalletUseListener(this));
        notUseWalletText.setOnClickListener(new WalletNotUseListener(this));
    }

    /**
     * Static accessors for helper objects built with this fragment.
     */
    public static AuthCallback getAuthCallback(AuthFillInfoFragment fragment) {
        return fragment.authCallback;
    }

    public static ImageView getDeleteNameButton(AuthFillInfoFragment fragment) {
        return fragment.deleteNameButton;
    }

    public static ImageView getDeleteIdButton(AuthFillInfoFragment fragment) {
        return fragment.deleteIdButton;
    }

    public void onNameChanged(CharSequence s) {
        // Called on each name edit; it recomputes the flag and refreshes the button so the button
        // tracks the latest text.
        nameValid = isNameValid(s);
        updateSubmitButton();
    }

    public void onIdChanged(CharSequence s) {
        idValid = isIdValid(s);
        updateSubmitButton();
    }

    public final void updateSubmitButton() {
        // Enabled with white text only when both flags are true; any other combination disables it
        // with grey text.
        if (nameValid && idValid) {
            nextStepButton.setEnabled(true);
            nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_ffffff));
        } else {
            nextStepButton.setEnabled(false);
            nextStepButton.setTextColor(AppResHelper.getColor(R.color.color_cccccc));
        }
    }


    public void submitInfo() {
        // Accepts 14 digits plus one letter or digit (15 characters) or 17 digits plus one letter
        // or digit (18 characters). For example, 17 digits followed by X matches the second
        // branch, while an entry with a letter in the first 17 positions fails both branches and
        // shows a toast.
        Pattern pattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
        Matcher matcher = pattern.matcher(idInput.getText().toString());
        if (matcher.matches()) {
            // The name and number go to the host first, and only then does the host switch to the
            // verifying screen.
            authCallback.submitRealName(nameInput.getText().toString(), idInput.getText().toString());
            authCallback.goToVerifying();
        } else {
            LiveAppUtils.showToast(AppContext.getApplication(), AppResHelper.getString(R.string.ccrlsdk_rna_id_card_not_validate_toast), Toast.LENGTH_SHORT);
        }

    }

    public static boolean isNameValid(CharSequence s) {
        // True for any non-empty text, including text made only of spaces.
        return !TextUtils.isEmpty(s) && s.length() > 0;
    }

    public static boolean isIdValid(CharSequence s) {
        // Checks only that the text is exactly 18 characters long, whatever they are; the digit
        // format is checked later in submitInfo.
        return !TextUtils.isEmpty(s) && s.length() == 18;
    }
}
