/*
 * Runs a phone-number screen that either logs the user in or binds a phone to the current account,
 * depending on a "para" extra read in onCreate. One click listener drives the flow: asking for a
 * code calls requestcode, and submitting a code calls identifycode, which then calls bindphone or
 * loginfromphone. Each request builds a query URL, calls HttpSession.getString on a KwThreadPool
 * worker, and hands the reply to MessageManager.syncRun, where views and fields are updated. The
 * fields phonenum, bBind and brequesting carry state between these steps: phonenum is set only
 * once the server accepts a code request, and brequesting blocks repeat verification until the
 * chain ends.
 */
package com.zenbedor.folkking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PhLoginActivity extends Activity {

    private static final String TAG = "PhLoginActivity";

    /**
     * Kept as a field so the request callbacks can enable it again; it stays disabled while a code
     * request is pending and after the server reports success.
     */
    Button getcodebtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonelogin_activity);
        Intent it = this.getIntent();
        // Only the exact value "bind" switches to binding; a missing or different extra leaves
        // bBind false, which means phone login.
        String para = it.getStringExtra("para");
        TextView tv = (TextView) findViewById(R.id.tv_Title);
        tv.setText("手机号登录");
        if (TextUtils.isEmpty(para) == false) {
            if (para.equals("bind")) {
                bBind = true;
                // 将提示语改为绑定
                TextView tip3 = (TextView) findViewById(R.id.tip3);
                tip3.setText("这种登录方式并不稳定，绑定手机号能让您在其他手机上和柚次元也能登录此账号，保证您的账号安全（每个手机号只能绑定一个账号)");
                tv.setText("绑定手机号");
            }
        }
        // All three buttons share one listener, which tells them apart by view id.
        findViewById(R.id.returnbtn).setOnClickListener(onclick);
        getcodebtn = (Button) findViewById(R.id.getinfo);
        getcodebtn.setOnClickListener(onclick);
        findViewById(R.id.ok).setOnClickListener(onclick);
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish();
            } else if (v.getId() == R.id.getinfo) { // 获取信息
                EditText etv = (EditText) findViewById(R.id.phonenum);
                String phone = etv.getText().toString();
                // Accepts only an 11-character value that StringUtils.isNumeric approves; for
                // example a 10-digit number, or one starting with +, is rejected with a toast and
                // no request is sent.
                if (TextUtils.isEmpty(phone) == true
                        || (phone.length() != 11)
                        || !StringUtils.isNumeric(phone)) {
                    toast("请输入正确的手机号码");
                    return;
                }
                TextView tip3 = (TextView) findViewById(R.id.tip3);
                // Clears any earlier hint, such as the binding explanation or a no-user message,
                // before the new request.
                tip3.setText("");
                // Disabled before the request so repeated taps cannot start parallel code
                // requests; only the failure branches in requestcode enable it again.
                getcodebtn.setEnabled(false);
                requestcode(phone);
            } else if (v.getId() == R.id.ok) { // 提交验证码
                EditText etv = (EditText) findViewById(R.id.infotv);
                String code = etv.getText().toString();
                // phonenum stays empty until requestcode has received OK, so a code submitted
                // before one was sent is refused with the same invalid-code toast.
                if (TextUtils.isEmpty(code) == true
                        || (!StringUtils.isNumeric(code))
                        || TextUtils.isEmpty(phonenum)) {
                    toast("请输入正确的验证码");
                    return;
                }
                identifycode(code);
            }
        }
    };

    /**
     * Asks the server to send a code to phonestr, then reacts to the Message field of the JSON
     * reply; in login mode the reply can also end the flow early or log in directly.
     */
    void requestcode(final String phonestr) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {

                StringBuilder url = new StringBuilder(
                        "http://app.example/php/login.php?act=");

                url.append("phone&type=send&phone=");
                url.append(phonestr);

                // Only login mode adds log=1, and only in that mode does the handler below treat
                // nouser and loginsuc specially.
                if (!bBind) {
                    url.append("&log=1&");
                }
                // The device id falls back in order: DEVICE_ID, then MAC_ADDR, then the Android ID
                // prefixed with a_; loginfromphone uses the same chain.
                String devid = DeviceInfo.DEVICE_ID;
                if (TextUtils.isEmpty(devid)) {
                    devid = DeviceInfo.MAC_ADDR;
                }
                if (TextUtils.isEmpty(devid)) {
                    devid = "a_" + DeviceInfo.getAndroidID();
                }
                url.append("&logindid=");

                url.append(devid);

                url.append("&").append(UrlManagerUtils.getUrlSuffix());
                // Waits for the whole reply and returns it as a string, which is why this runner
                // is run by KwThreadPool instead of on the caller's thread.
                final String ret = HttpSession.getString(url.toString());

                // The reply goes to MessageManager.syncRun, so button, text and toast changes
                // happen there and not on the worker.
                MessageManager.getInstance().syncRun(
                        new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // An empty body, unparseable JSON and a missing Message each
                                // enable the button again and show the same failure toast.
                                if (TextUtils.isEmpty(ret)) {
                                    // 获取验证码失败
                                    getcodebtn.setEnabled(true);
                                    toast("获取验证码失败");
                                    return;
                                }
                                Map<String, String> resmap = JsonUtils
                                        .jsonToMap(ret);
                                if (resmap == null) {
                                    // 获取验证码失败
                                    getcodebtn.setEnabled(true);
                                    toast("获取验证码失败");
                                    return;
                                }
                                String status = resmap.get("Message");
                                if (TextUtils.isEmpty(status)) {
                                    getcodebtn.setEnabled(true);
                                    toast("获取验证码失败");
                                    return;
                                }
                                // log模式下如果发现手机没有用户绑定,那么提示并停止,而不执行发验证码操作
                                if (!bBind) {
                                    // nouser stops here and also leaves the message in tip3;
                                    // loginsuc skips code entry and logs in with this number
                                    // straight away.
                                    if (status.equals("nouser")) {
                                        getcodebtn.setEnabled(true);
                                        String msg = "该手机号码没有绑定用户，不能登录哦";
                                        TextView tip3 = (TextView) findViewById(R.id.tip3);
                                        tip3.setText(msg);
                                        toast(msg);
                                        return;
                                    } else if (status.equals("loginsuc")) {
                                        // 直接登录
                                        loginfromphone(phonestr);
                                        return;
                                    }
                                } else {
                                    // In bind mode nouser is not special and falls through to the
                                    // generic branch below, which shows the raw status.
                                    if (status.equals("alreadybind")) {
                                        getcodebtn.setEnabled(true);
                                        String msg = "该手机号码已经绑定了账号哦";
                                        toast(msg);
                                        return;
                                    }
                                }
                                // Only OK stores the number in phonenum, which the ok button and
                                // identifycode rely on; any other status is shown to the user as
                                // it is and the button is enabled again.
                                if (status.equals("OK")) {
                                    phonenum = phonestr;

                                    toast("获取验证码成功，请输入【柚次元】验证码");
                                } else {
                                    getcodebtn.setEnabled(true);
                                    toast(status);
                                }
                            }
                        });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * True from the start of identifycode until a failure there, or until bindphone or
     * loginfromphone finishes; while it is true, further code submissions are ignored.
     */
    boolean brequesting = false;

    /**
     * Checks the entered code against phonenum and, on RetCode 200, continues with bindphone in
     * bind mode or loginfromphone otherwise.
     */
    void identifycode(final String code) {
        if (brequesting)
            return;
        // Set before the worker starts, so a second tap while the request runs returns at the
        // check above.
        brequesting = true;
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder url = new StringBuilder(
                        "http://app.example/php/login.php?act=");

                url.append("phone&type=vertify&phone=");
                url.append(phonenum);

                url.append("&code=");
                url.append(code);
                url.append("&").append(UrlManagerUtils.getUrlSuffix());

                final String ret = HttpSession.getString(url.toString());

                MessageManager.getInstance().syncRun(
                        new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // Each failure path clears brequesting so the user can submit
                                // again; the success path leaves it set because bindphone or
                                // loginfromphone clears it when done.
                                if (TextUtils.isEmpty(ret)) {
                                    // 验证失败
                                    brequesting = false;
                                    toast("验证失败");

                                    return;
                                }
                                Map<String, String> resmap = JsonUtils
                                        .jsonToMap(ret);
                                if (resmap == null) {
                                    // 验证失败
                                    brequesting = false;
                                    toast("验证失败");

                                    return;
                                }
                                String retcode = resmap.get("RetCode");
                                // RetCode must be exactly the string 200; any other value, or
                                // none, shows the server's Msg field. The success toast appears as
                                // soon as the follow-up request starts, before its reply.
                                if (!TextUtils.isEmpty(retcode)
                                        && retcode.equals("200")) {
                                    if (bBind) {
                                        // Bind mode uses the id of the user currently held by the
                                        // user manager.
                                        UserItem ui = ModMgr.getUserMgr()
                                                .getUserItem();
                                        bindphone(phonenum, ui.id);
                                    } else {
                                        loginfromphone(phonenum);
                                    }
                                    // 验证通过,获取用户信息
                                    toast("验证成功");
                                } else {
                                    brequesting = false;
                                    toast(resmap.get("Msg"));
                                }
                            }
                        });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Links phonstr to account userid on the server; on OK it also sets the phone on the in-memory
     * user item and closes the screen.
     */
    void bindphone(final String phonstr, final int userid) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder url = new StringBuilder(
                        "http://app.example/php/login.php?act=");

                url.append("bindphone&phone=");
                url.append(phonstr);

                url.append("&userid=");
                url.append(userid);
                url.append("&").append(UrlManagerUtils.getUrlSuffix());

                final String ret = HttpSession.getString(url.toString());

                MessageManager.getInstance().syncRun(
                        new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // Cleared first, so every outcome, including a failed request,
                                // ends the verification chain started in identifycode.
                                brequesting = false;
                                if (TextUtils.isEmpty(ret)) {
                                    toast("绑定失败");
                                    return;
                                }
                                Map<String, String> resmap = JsonUtils
                                        .jsonToMap(ret);
                                if (resmap == null) {
                                    toast("绑定失败");
                                    return;
                                }
                                String bind = resmap.get("success");
                                // OK means bound, already means the number belongs to another
                                // account, and anything else, or a missing value, is a failure;
                                // the screen stays open except on OK.
                                if (!TextUtils.isEmpty(bind)
                                        && bind.equals("OK")) {
                                    UserItem ui = ModMgr.getUserMgr()
                                            .getUserItem();
                                    ui.phone = phonstr;
                                    // 绑定成功
                                    toast("绑定成功");
                                    finish();
                                } else if (!TextUtils.isEmpty(bind)
                                        && bind.equals("already")) {
                                    toast("该手机号已经绑定了账号");
                                } else {
                                    toast("绑定失败");
                                }
                            }
                        });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Logs in by phone number: the number is sent as AES-encrypted JSON in the data parameter, and
     * a successful reply is turned into a UserItem whose fields go to notifySuccess.
     */
    void loginfromphone(final String phonstr) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder url = new StringBuilder(
                        "http://app.example/php/login.php?act=");

                url.append("phonelogin&data=");

                Map<String, String> para = new HashMap<String, String>();
                para.put("phone", phonstr);
                // For example the map phone=12345678901 becomes the JSON text that
                // EasyAES.encryptString encrypts; the cipher text is then URL-encoded so it fits
                // in the query.
                String json = JsonUtils.mapToJson(para);
                String strsmall = "";
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run; if it did, data would be sent empty.
                    strsmall = URLEncoder.encode(
                            EasyAES.encryptString(json), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                url.append(strsmall);
                // 增加登录设备编号
                String devid = DeviceInfo.DEVICE_ID;
                if (TextUtils.isEmpty(devid)) {
                    devid = DeviceInfo.MAC_ADDR;
                }
                if (TextUtils.isEmpty(devid)) {
                    devid = "a_" + DeviceInfo.getAndroidID();
                }
                url.append("&logindid=");
                url.append(devid);

                url.append("&").append(UrlManagerUtils.getUrlSuffix());

                final String ret = HttpSession.getString(url.toString());

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // Cleared on every outcome; this also covers login reached
                                // directly from requestcode, where brequesting was never set.
                                brequesting = false;
                                if (TextUtils.isEmpty(ret)) {
                                    notifyFail(1);
                                    return;
                                }
                                Map<String, String> resmap = JsonUtils.jsonToMap(ret);
                                if (resmap == null) {
                                    notifyFail(1);
                                    return;
                                }
                                String res = resmap.get("success");

                                // success is compared after lowercasing, so OK, Ok and ok all
                                // count.
                                if (!TextUtils.isEmpty(res)
                                        && (res.toLowerCase().equals("ok"))) {
                                    // result holds a second JSON string that is parsed on its own;
                                    // keys missing from it leave the UserItem defaults in place.
                                    String result = resmap.get("result");
                                    resmap = JsonUtils.jsonToMap(result);
                                    UserItem msg = new UserItem();
                                    String str;
                                    str = (String) resmap.get("id");
                                    if (str != null) {
                                        // String2Int is given 0 as its second argument here and 2
                                        // for the login type below.
                                        msg.id = StringUtils.String2Int(str, 0);
                                    }
                                    str = (String) resmap.get("uname");
                                    if (str != null) {
                                        msg.name = str;
                                    }
                                    str = (String) resmap.get("pic");
                                    if (str != null) {
                                        msg.upic = str;
                                    }
                                    str = (String) resmap.get("type");
                                    if (str != null) {
                                        msg.loginType = StringUtils
                                                .String2Int(str, 2);
                                    }
                                    str = (String) resmap.get("phone");
                                    if (str != null) {
                                        msg.phone = str;
                                    }
                                    // Only type, id, name and picture are passed on; the parsed
                                    // phone is not used, and notifySuccess takes the phone from
                                    // phonenum instead.
                                    notifySuccess(msg.loginType, msg.id,
                                            msg.name, msg.upic);
                                } else if (!TextUtils.isEmpty(res)
                                        && (res.equals("noexist"))) {
                                    // noexist maps to error 2, meaning no account is bound to the
                                    // number; every other value maps to error 1.
                                    notifyFail(2);
                                } else {
                                    notifyFail(1);
                                }

                            }
                        });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Error 1 is a generic try-later message and 2 says the number has no bound account; any other
     * id shows nothing.
     */
    void notifyFail(int errorid) {
        if (errorid == 1) {
            toast("登录失败,请稍后再试");
        } else if (errorid == 2) {
            toast("登录失败,该手机号没有绑定账号");
        }

    }

    /**
     * Hands the profile to the user manager, records phonenum as the user's phone, then closes the
     * screen.
     */
    void notifySuccess(int loginType, int userId, String nickName, String pic) {
        ModMgr.getUserMgr().onSuccess(loginType, userId, nickName, pic);
        ModMgr.getUserMgr().setPhone(phonenum);
        toast("登录成功");
        finish();
    }

    void toast(String text) {
        BaseToast.show(text);
    }

    /**
     * Set only when a code request returns OK; read by the ok button, identifycode and
     * notifySuccess.
     */
    String phonenum;
    /**
     * Set once in onCreate from the para extra and not changed afterwards.
     */
    boolean bBind = false;
}
