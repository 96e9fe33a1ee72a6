/*
 * Tests the older app's wallet screens: the bill list, recharge and the wallet. Each bill or
 * recharge test first caches the seed account's token through logIn and builds the screen with
 * Robolectric. Where the screen's call answers later through the main looper, until() drives the
 * looper. The test then checks what the screen shows against the server's own data, fetched
 * directly with get() or read with server.account(). The wallet test only caches a balance,
 * because that screen makes no server call.
 */
package com.ixvovan.e_running.activty;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.bean.MoneyDetail;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bills, recharge and the wallet of the older version. */
public class WalletScreensTest extends OldScreensTestBase {

    @Test
    public void billsListTheServersBillingList() throws Exception {
        logIn();
        MoneyDetailActivity screen = Robolectric.buildActivity(MoneyDetailActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_money_detail);
        // The list fills only once the reply reaches the main looper, so counting earlier would
        // give 0; if the server has no bills this times out.
        until(() -> list.getAdapter().getCount() > 0);

        // The expected bills come from a second, direct GET of the same endpoint with the cached
        // token, so the test follows whatever the server holds.
        List<MoneyDetail.data.billingList> bills = new Gson().fromJson(
                get(MyokHttp.BILL), MoneyDetail.class).data.billingList;
        assertEquals(bills.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(bills.get(0).remark, text(row, R.id.tv_log));
        assertEquals(" 支出:  " + bills.get(0).cost, text(row, R.id.tv_log_money));
        assertEquals(bills.get(0).createTime, text(row, R.id.tv_log_time));
    }

    @Test
    public void tenYuanMakesAnOrderThatIsNotPaid() throws Exception {
        logIn();
        // Read before the click, so the check below shows that making the order left the balance
        // unchanged.
        double balance = server.account(SEED_PHONE).balance;
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        screen.findViewById(R.id.ll_ten_rmb).performClick();
        // The screen logs the server's reply under the tag "woqu", so a logged reply means the
        // call has answered.
        until(() -> reply() != null);

        assertTrue(reply(), reply().contains("total_amount=10.0"));
        assertEquals(balance, server.account(SEED_PHONE).balance, 0);
    }

    @Test
    public void walletShowsTheCachedBalanceAndLeadsToRechargeAndBills() {
        CacheUtils.saveMoney("25.5");
        MyWalletActivity screen = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertEquals("25.5", text(screen, R.id.tv_money));
        // the title bar keeps its 48dp, the balance below it, and its back button shows its word
        View bar = screen.findViewById(R.id.headview_mywallet);
        // Converts 48dp to pixels, so at density 2.0 the bar should be 96px high; the 0.5 delta
        // allows for rounding.
        assertEquals(48 * screen.getResources().getDisplayMetrics().density, bar.getHeight(), 0.5);
        assertEquals(bar.getBottom(), screen.findViewById(R.id.ll).getTop());
        assertEquals(screen.getString(R.string.back), text(screen, R.id.iv_back_setting));

        // nextStarted takes each started intent off the list, so each check sees only the screen
        // its own click started.
        screen.findViewById(R.id.ll).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted(screen));
        screen.findViewById(R.id.date).performClick();
        assertEquals(MoneyDetailActivity.class.getName(), nextStarted(screen));
    }

    /** What the recharge screen logged of the server's reply, or null. */
    private static String reply() {
        // Log items build up in order, and the first matching message is returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("woqu")) {
            if (item.msg.startsWith("充值接口返回的数据")) {
                return item.msg;
            }
        }
        return null;
    }
}
