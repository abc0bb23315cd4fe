/*
 * A dialog fragment that collects a phone number and password, checks them locally and logs in
 * through the Retrofit user service. Arguments from newInstance carry the box type, a prefilled
 * phone number and whether an outside tap cancels. On success the token, phone and nickname are
 * saved to preferences and a login event goes to the bus. Then the direct listener, and every
 * other LoginListener fragment in the same manager, gets the type's ordinal as the request code,
 * and the box dismisses itself. Invalid input and failures show a toast.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.fundcd.R;
import com.lormevio.listeners.LoginListener;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.utils.InputValidator;
import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;

/**
 * The login box: phone, password and a button. A login stores the token, phone and nickname,
 * then tells the bus, the given listener and every LoginListener fragment of its manager.
 */
public class LoginBoxDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "LoginBox";

    private EditText phoneEt;
    private EditText pwdEt;
    /**
     * A plain field, not an argument, so it is lost if the fragment is recreated; only fragments
     * in the manager are reached then.
     */
    private LoginListener loginListener;

    /**
     * The values go into arguments so they survive recreation of the fragment. type must not be
     * null, because onLoggedIn reads its ordinal.
     */
    public static LoginBoxDialog newInstance(LoginChecker.LoginBoxType type, String mobile, boolean cancelOnTouchOutside) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putString("mobile", mobile);
        args.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);
        LoginBoxDialog box = new LoginBoxDialog();
        box.setArguments(args);
        return box;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_box, container, false);
        phoneEt = (EditText) view.findViewById(R.id.et_login_phone);
        pwdEt = (EditText) view.findViewById(R.id.et_login_pwd);
        // A null mobile leaves the field empty.
        phoneEt.setText(getArguments().getString("mobile"));
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog gets its content, which is why it is done here,
        // ahead of onCreateView's layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelOnTouchOutside"));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The phone is trimmed, but the password is taken as typed, so spaces count in the
        // password checks.
        final String mobile = phoneEt.getText().toString().trim();
        String password = pwdEt.getText().toString();
        // Checks run in order and only the first failure is shown; for example, an empty phone
        // with an empty password reports only the phone.
        if (StringUtils.isEmpty(mobile)) {
            toast(getString(R.string.login_phone_empty));
        } else if (!InputValidator.isValidPhone(mobile)) {
            toast(getString(R.string.login_phone_invalid));
        } else if (StringUtils.isEmpty(password)) {
            toast(getString(R.string.login_pwd_empty));
        } else if (!InputValidator.isValidPassword(password)) {
            toast(getString(R.string.pwdIncorrect));
        } else {
            login(mobile, password);
        }
    }

    private void login(final String mobile, String password) {
        // compose runs the call off the main thread and delivers to the observer on the main
        // thread, so the observer may touch views and toasts.
        RetrofitManager.getInstance().createService(UserApiService.class)
                .login(mobile, password)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<GjjUserInfo>() {
                    @Override
                    public void onSuccess(GjjUserInfo result, String desc) {
                        // Saved before onLoggedIn, so listeners that read preferences see the new
                        // token; both client interceptors send it from the next request on.
                        PrefsUtils.putString(LoginChecker.TOKEN_KEY, result.token);
                        PrefsUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY", mobile);
                        PrefsUtils.putString("LOCAL_USER_NICKNAME", result.UGCCNICKID);
                        onLoggedIn();
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        // An empty desc falls back to the generic error text in toast.
                        toast(desc);
                    }
                });
    }

    private void onLoggedIn() {
        EventBusHolder.getInstance().post(new LoginSuccessEvent());
        // The request code is the enum's position, so reordering LoginBoxType changes the codes
        // that listeners receive.
        int requestCode = ((LoginChecker.LoginBoxType) getArguments().getSerializable("type")).ordinal();
        if (loginListener != null) {
            loginListener.onLoginResult(requestCode);
        }
        if (getFragmentManager() != null) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                // Skips the direct listener when it is also a fragment here, so it is told only
                // once.
                if (fragment instanceof LoginListener && fragment != loginListener) {
                    ((LoginListener) fragment).onLoginResult(requestCode);
                }
            }
        }
        // Allows state loss because the answer may arrive after the host has saved its state, when
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /** An empty message shows the generic error. */
    private void toast(String msg) {
        // Null once the fragment has detached, for example when the answer comes after the box was
        // closed; the toast is dropped then.
        if (getContext() != null) {
            Toast.makeText(getContext(), StringUtils.isNotEmpty(msg) ? msg : getString(R.string.gjj_friendly_error_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
