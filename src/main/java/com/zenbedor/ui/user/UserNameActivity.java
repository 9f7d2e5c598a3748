/*
 * Fills an edit box with the current name from the user module and shows the coin cost of a
 * rename. A tap on the right header button checks the typed name and sends at most one rename
 * request at a time. On success the screen closes; on failure a toast is shown and the screen
 * stays open.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ResultDelegate;

/**
 * Renames the signed-in user through SocialMgr.changeUserName, for SocialMgr.NAME_SCORE coins.
 */
public class UserNameActivity extends Activity {

    EditText nameedit;
    /**
     * True while a rename request is in flight, so repeated taps on submit send no second request.
     */
    boolean brequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username_activity);
        ((TextView) findViewById(R.id.headtitle)).setText("修改昵称");
        ((TextView) findViewById(R.id.tip)).setText("本次修改昵称需要消耗" + SocialMgr.NAME_SCORE + "个金币");
        nameedit = (EditText) findViewById(R.id.nameedit);
        nameedit.setText(ModMgr.getUserMgr().getUserName());
        findViewById(R.id.returnbtn).setOnClickListener(onclick);
        findViewById(R.id.tv_Right).setOnClickListener(onclick);
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish();
            } else if (v.getId() == R.id.tv_Right) {
                String name = nameedit.getText().toString().trim();
                // The name is trimmed first, so an entry of only spaces counts as empty.
                // Submitting the unchanged current name is turned away as well, so no coins are
                // spent for nothing.
                if (TextUtils.isEmpty(name) || name.equals(ModMgr.getUserMgr().getUserName())) {
                    BaseToast.show("请输入新的昵称");
                    return;
                }
                if (brequesting) {
                    return;
                }
                brequesting = true;
                SocialMgr.getInstance().changeUserName(name, new ResultDelegate() {
                    @Override
                    public void onResult(boolean bsuccess) {
                        // Cleared before the outcome is handled, so after a failure the user can
                        // correct the name and submit again.
                        brequesting = false;
                        if (bsuccess) {
                            BaseToast.show("修改成功");
                            finish();
                        } else {
                            BaseToast.show("修改失败,金币不足或昵称不可用");
                        }
                    }
                });
            }
        }
    };
}
