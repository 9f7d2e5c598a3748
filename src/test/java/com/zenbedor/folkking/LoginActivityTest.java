/*
 * Drives the sign-in and phone-binding screens end to end on top of WithStartedApp. The first test
 * goes from the main screen's header button through LoginActivity to PhLoginActivity and signs in
 * with a captured code. The second binds a phone from the settings tab and is refused for a phone
 * that is already bound. The third covers refusals: the phone permission request, an unbound
 * phone, a wrong code and WeChat sign-in without the WeChat app. requestCode reads each code from
 * what the app prints to System.out.
 */
package com.zenbedor.folkking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.test.WithStartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithStartedApp {

    /** The header's 登录, sign-in by phone with the code the SMS stand-in prints; the header shows the face. */
    @Test
    public void signsInByPhoneFromTheHeader() {
        start();
        // The header's sign-in entry has the id feedback; clicking it only records the
        // LoginActivity start, and the test builds that screen from the recorded intent.
        activity.findViewById(R.id.feedback).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started activities by itself, so each screen is built from the
        // intent the previous screen started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        login.findViewById(R.id.phonelogin).performClick();
        Intent phone = shadowOf(login).getNextStartedActivity();
        // LoginActivity finishes itself once it hands off to the phone screen.
        assertTrue(login.isFinishing());
        final PhLoginActivity ph = Robolectric.buildActivity(PhLoginActivity.class, phone).setup().get();

        String code = requestCode(ph, "13800000001");
        ((EditText) ph.findViewById(R.id.infotv)).setText(code);
        ph.findViewById(R.id.ok).performClick();
        // The sign-in answer arrives asynchronously, so loopers are pumped until the phone screen
        // closes itself.
        runUntil(() -> ph.isFinishing());
        // 101 and the name are the account the servers hold for 13800000001.
        assertEquals(101, ModMgr.getUserMgr().getUserID());
        assertEquals("小雨", ModMgr.getUserMgr().getUserName());
        // Once signed in, the header shows the user's face in place of the sign-in button.
        runUntil(() -> activity.findViewById(R.id.userface).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.feedback).getVisibility());
    }

    /** The settings tab's bind: a new phone is bound to the account, one bound already is refused. */
    @Test
    public void bindsANewPhoneOnly() throws Exception {
        start();
        // Signs in directly through the user manager's success callback as account 102, skipping
        // the login screens.
        ModMgr.getUserMgr().onSuccess(1, 102, "阿青", "http://img.example/user/102.png");
        // Tab 4, the last of the five, is the settings tab; its bind button is visible only to a
        // signed-in user.
        activity.getMainControl().setCurrentTab(4);
        run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bindphone).getVisibility());
        activity.findViewById(R.id.bindphone).performClick();
        final PhLoginActivity bind = Robolectric.buildActivity(PhLoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.tv_Title)).getText().toString());

        ((EditText) bind.findViewById(R.id.phonenum)).setText("13800000001");
        bind.findViewById(R.id.getinfo).performClick();
        // 13800000001 already belongs to account 101, so the code request is refused with a toast.
        runUntil(() -> "该手机号码已经绑定了账号哦".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) bind.findViewById(R.id.infotv)).setText(requestCode(bind, "13900000002"));
        bind.findViewById(R.id.ok).performClick();
        runUntil(() -> bind.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The bound phone is stored on the signed-in user's record.
        assertEquals("13900000002", ModMgr.getUserMgr().getUserItem().phone);
        // Checked on the server side too, with a plain HTTP request that does not go through the
        // app's screens.
        assertTrue(get("/php/login.php?act=phone&type=send&log=1&phone=13900000002").contains("OK"));
    }

    /** Sign-in refusals: no phone permission yet, a phone bound to no one, a wrong code; WeChat is not installed on this host. */
    @Test
    public void refusesAnUnboundPhoneAWrongCodeAndWeChatWithoutItsApp() {
        final PhLoginActivity ph = Robolectric.buildActivity(PhLoginActivity.class).setup().get();
        // Without the phone permission, Login asks for it first under AppInfo.REQUEST_PHONE, and
        // Robolectric records that request as a started activity with the REQUEST_PERMISSIONS
        // action.
        ModMgr.getUserMgr().Login(ph);
        assertEquals(com.zenbedor.base.utils.AppInfo.REQUEST_PHONE, shadowOf(ph).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(ph).getNextStartedActivity().getAction());

        ((EditText) ph.findViewById(R.id.phonenum)).setText("13900000003");
        ph.findViewById(R.id.getinfo).performClick();
        // The code button is disabled while the request runs and is enabled again when the refusal
        // comes back.
        runUntil(() -> ph.findViewById(R.id.getinfo).isEnabled());
        assertEquals("该手机号码没有绑定用户，不能登录哦", ((TextView) ph.findViewById(R.id.tip3)).getText().toString());

        requestCode(ph, "13800000001");
        ((EditText) ph.findViewById(R.id.infotv)).setText("1");
        ph.findViewById(R.id.ok).performClick();
        runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ModMgr.getUserMgr().isLogin());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The host has no WeChat app installed, so the WeChat button only shows a toast and signs
        // nobody in.
        login.findViewById(R.id.wxlogin).performClick();
        assertEquals("需要安装最新版微信哦", ShadowToast.getTextOfLatestToast());
        assertFalse(ModMgr.getUserMgr().isLogin());
    }

    /**
     * Fetches a path from the app's server host and returns the body as UTF-8 text.
     */
    private String get(String path) throws Exception {
        java.net.URLConnection c = new java.net.URL("http://app.example" + path).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Types the phone, asks for a code and reads it where the SMS stand-in prints it. */
    private String requestCode(final Activity ph, String phone) {
        // System.out is swapped for a buffer while the code is requested, and the finally block
        // restores it even if a wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so that each printed line reaches the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            ((EditText) ph.findViewById(R.id.phonenum)).setText(phone);
            ph.findViewById(R.id.getinfo).performClick();
            // For example, a printed line 'sms to 13800000001: 123456' gives '123456' as group 1.
            final Pattern sms = Pattern.compile("sms to " + phone + ": (\\d+)");
            runUntil(() -> sms.matcher(printed.toString()).find());
            // Also waits for the success toast, so the screen is ready to accept the code before
            // it is returned.
            runUntil(() -> "获取验证码成功，请输入【柚次元】验证码".equals(ShadowToast.getTextOfLatestToast()));
            Matcher m = sms.matcher(printed.toString());
            // A fresh matcher needs its own successful find before group can be read; the matcher
            // used inside the condition was discarded.
            m.find();
            return m.group(1);
        } finally {
            System.setOut(out);
        }
    }
}
