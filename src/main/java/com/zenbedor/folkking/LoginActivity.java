package com.zenbedor.folkking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.wxapi.WXEntryActivity;
import com.zenbedor.mod.user.ILoginServerResp;

/**
 * The sign-in screen UserMgr.Login opens: WeChat sign-in through WXEntryActivity (its code is
 * registered with the account server by LoginHelper), or sign-in by phone through PhLoginActivity.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        ((TextView) findViewById(R.id.tv_Title)).setText("登录");
        findViewById(R.id.returnbtn).setOnClickListener(onclick);
        findViewById(R.id.wxlogin).setOnClickListener(onclick);
        findViewById(R.id.phonelogin).setOnClickListener(onclick);
    }

    /**
     * Field initializers run at construction, so this is set before onCreate hands it to the
     * buttons.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish();
            } else if (v.getId() == R.id.wxlogin) {
                WXEntryActivity.login(LoginActivity.this, loginResp);
            } else if (v.getId() == R.id.phonelogin) {
                // PhLoginActivity signs the account in itself.
                startActivity(new Intent(LoginActivity.this, PhLoginActivity.class));
                // Closed so Back from the phone screen does not come here.
                finish();
            }
        }
    };

    /** The account server's answer to a WeChat sign-in; it may come after this screen closed. */
    ILoginServerResp loginResp = new ILoginServerResp() {
        @Override
        public void onSuccess(int logintype, int id, String name, String upic) {
            // The user module records the sign-in before the toast and close.
            ModMgr.getUserMgr().onSuccess(logintype, id, name, upic);
            BaseToast.show("登录成功");
            finish();
        }

        @Override
        public void onFailed() {
            // The screen stays open on failure, so the user can try again.
            ModMgr.getUserMgr().onFailed();
            BaseToast.show("登录失败,请稍后再试");
        }
    };
}
