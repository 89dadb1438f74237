/*
 * Lets a user log in with an account name and password, with the account prefilled from the last
 * user stored by SharePreHelper. login copies the two fields into a LoginSubmitBean, shows the
 * progress dialog and hands the bean and the handler to CommonMethod.login on a new thread. The
 * handler, created on the main thread, closes the dialog and then either reports success, sets
 * RESULT_OK and finishes, or shows the failure text. The title bar's extra button opens
 * registration.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharetools.SharePreHelper;

/**
 * 登录页activity.
 */

@SuppressLint("HandlerLeak") 
public class LoginActivity extends BaseActivity {
    private EditText accountEt;
    private EditText passwordEt;
    private String lastUser;
    private LoginSubmitBean lsb;
    /**
     * Cancels the progress dialog for every message, whatever its what value, before acting on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                // 成功
                case ActivityInfoHelper.PUBLIC_LOGIN_SUCCESS:
                    CommonMethod.makeNotice(LoginActivity.this, "登录成功");
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                    break;
                // 失败
                case ActivityInfoHelper.PUBLIC_LOGIN_FAIL:
                    // A failure message must carry an obj; its text becomes the notice.
                    CommonMethod.makeNotice(LoginActivity.this, msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setTitle("登录");
        setMoreBtn("注册");
        initUI();
        initData();
    }

    private void initUI() {
        accountEt = (EditText) findViewById(R.id.ac_login_account);
        passwordEt = (EditText) findViewById(R.id.ac_login_password);

        baseMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivity(registerIntent);
            }
        });
    }

    private void initData() {
        lastUser = SharePreHelper.getLastUser(this);
        accountEt.setText(lastUser);
    }

    private void login() {
        // A new bean is built on each call, and the field texts are read here on the main thread
        // before the worker starts.
        lsb = new LoginSubmitBean();
        lsb.setLoginName(accountEt.getText().toString());
        lsb.setLoginPwd(passwordEt.getText().toString());
        progressDialog.show();
        // The network login runs off the main thread.
        new Thread() {
            public void run() {
                CommonMethod.login(LoginActivity.this, lsb, handler);
            };
        }.start();
    }

    /**
     * Chooses the action by view id; ids other than the login button and the forgot-password link
     * are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_login_loginbtn:
                login();
                break;
            case R.id.ac_login_forgotpwd:
                Intent intent = new Intent(this, ForgotPwdActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
