/*
 * Lists a user's fans or the users they follow, in a UserWaterfall built on the activity's content
 * view. The title is chosen by the type, and the return button closes the activity.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.UserWaterfall;

/**
 * A user's fans (type 0) or the users they follow (type 1); the extras are a bundle under "user"
 * holding "user" and "type".
 */
public class FansActivity extends Activity {

    UserWaterfall mWaterfall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_activity);
        Bundle extras = getIntent().getBundleExtra("user");
        UserItem user = (UserItem) extras.getSerializable("user");
        // A missing type means 0, the fans list. Any value other than 1 is titled 粉丝, but it is
        // passed to the waterfall unchanged.
        Integer type = (Integer) extras.getSerializable("type");
        int ntype = type == null ? 0 : type;
        ((TextView) findViewById(R.id.headtitle)).setText(ntype == 1 ? "关注" : "粉丝");
        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWaterfall = new UserWaterfall(ntype, user, this);
        // Built on the content root, so the waterfall finds its views in fans_activity.
        mWaterfall.createView(findViewById(android.R.id.content));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWaterfall.destroy();
    }
}
