/*
 * Drives the VIP features end to end under Robolectric on a started app. The header opens the VIP
 * ranking, the settings tab opens the VIP goods page, and the remove-ad dialog and reward panel
 * are exercised. Each test calls start() first and signs in through the user manager's onSuccess
 * where it needs a user. It then clicks real views and waits with run or runUntil before
 * asserting, because the screens fill their lists and prices only after that wait. The tests
 * expect every purchase to be refused, so they check that VIP and remove-ad state stay unchanged.
 */
package com.zenbedor.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.LoginActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.user.UserMgr;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.social.VipRankTipFragment;
import com.zenbedor.ui.user.UserFaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipInfoFragmentTest extends WithStartedApp {

    /** The header's 宝箱 shows the VIP ranking; the settings tab's VIP page its goods, a sign-in first to buy. */
    @Test
    public void showsTheRankingAndTheGoods() {
        start();
        activity.findViewById(R.id.baoxiang).performClick();
        run(100);
        // The ranking page must be FragmentControl's top fragment before its list is looked up,
        // because the later lookups read that same top fragment.
        assertEquals(VipRankTipFragment.class, FragmentControl.getInstance().getTopFragment().getClass());
        final XListView rank = (XListView) FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.waterfall_list);
        // Four entries are awaited, and the two named users are then read at positions 1 and 2, so
        // position 0 is not checked as a ranked user here.
        runUntil(() -> rank.getCount() == 4);
        assertEquals("阿青", ((UserItem) rank.getItemAtPosition(1)).name);
        assertEquals("星河", ((UserItem) rank.getItemAtPosition(2)).name);
        FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.returnbtn).performClick();
        run(500);

        // Tab index 4 is the settings tab that holds the VIP entry.
        activity.getMainControl().setCurrentTab(4);
        run(100);
        activity.findViewById(R.id.vip).performClick();
        run(100);
        final View page = FragmentControl.getInstance().getTopFragment().getView();
        // The total stays empty until the goods arrive, so the wait keys on it being non-empty;
        // the first total, 15.00, is the preselected good.
        runUntil(() -> text(page, R.id.pricetip).length() > 0);
        assertEquals("总计：￥15.00", text(page, R.id.pricetip));
        assertEquals("永久会员(100年)", text(page.findViewById(R.id.good4), R.id.goodname));
        page.findViewById(R.id.good3).performClick();
        // Picking good3 replaces the total rather than adding to it: the result is 128.00, not
        // 143.00.
        assertEquals("总计：￥128.00", text(page, R.id.pricetip));
        page.findViewById(R.id.paybtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed in, the VIP check answers not VIP; the VIP page the face page opens takes no purchase. */
    @Test
    public void theVipCheckAndThePurchaseRefuse() {
        start();
        // onSuccess with user id 101 signs the user in, which starts the VIP check; the status
        // leaves VIP_NOCHECK only when that check answers.
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        runUntil(() -> ModMgr.getUserMgr().vipStatus() != UserMgr.VIP_NOCHECK);
        assertEquals(UserMgr.VIP_NO, ModMgr.getUserMgr().vipStatus());
        UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class).setup().get();
        face.findViewById(R.id.vipbtn).performClick();
        // The VIP page is built from the exact intent the face page started, so any extras that
        // intent carries reach the activity.
        VipInfoActivity vip = Robolectric.buildActivity(VipInfoActivity.class,
                shadowOf(face).getNextStartedActivity()).setup().get();
        final View page = vip.findViewById(R.id.paybtn).getRootView();
        runUntil(() -> text(page, R.id.pricetip).length() > 0);
        page.findViewById(R.id.paybtn).performClick();
        assertEquals("您未安装微信客户端或当前微信版本太低", ShadowToast.getTextOfLatestToast());
        // The refused payment leaves the status at VIP_NO.
        assertEquals(UserMgr.VIP_NO, ModMgr.getUserMgr().vipStatus());
        page.findViewById(R.id.returnbtn).performClick();
        assertTrue(vip.isFinishing());
    }

    /** The remove-ad sale: a sign-in first, then its goods offered and the purchase refused; the reward video gives no coins. */
    @Test
    public void theRemoveAdSaleAndTheRewardVideoGrantNothing() {
        start();
        // While signed out, the remove-ad offer goes to login instead of showing the sale.
        ModMgr.getUserMgr().ShowRemoveadDialog(activity);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ModMgr.getUserMgr().onSuccess(2, 101, "小雨", "http://img.example/user/101.png");
        ModMgr.getUserMgr().ShowRemoveadDialog(activity);
        // The wait matches the app's own dialog class, so an earlier platform dialog cannot
        // satisfy it.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof com.zenbedor.base.uilib.AlertDialog);
        AlertDialog sale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("限时活动", shadowOf(sale).getTitle());
        // findViewById on a view returns that view itself when the id matches, so this reads the
        // adtip text.
        assertTrue(text(sale.findViewById(R.id.adtip), R.id.adtip).endsWith("仅需6元"));
        sale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals("您未安装微信客户端或当前微信版本太低", ShadowToast.getTextOfLatestToast());
        assertFalse(ModMgr.getUserMgr().isRemoveAd());

        // The score is taken before the reward click, so an unchanged value two seconds later
        // shows that no coins were added.
        int score = ModMgr.getUserMgr().getUserItem().score;
        activity.findViewById(R.id.rewardpanel).performClick();
        run(2000);
        assertEquals(score, ModMgr.getUserMgr().getUserItem().score);
        assertFalse("金币+5".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
