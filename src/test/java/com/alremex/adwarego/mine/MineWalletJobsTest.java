package com.alremex.adwarego.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.common.EditAlipayPwdActivity;
import com.alremex.adwarego.mine.wallet.MineDrawMoneyListActivity;
import com.alremex.adwarego.mine.wallet.MineDrawSuccessActivity;
import com.alremex.adwarego.mine.wallet.MineIncAndExpFormAct;
import com.alremex.adwarego.mine.wallet.MineIncDetailAct;
import com.alremex.adwarego.mine.wallet.MineIncomeListActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static com.alremex.adwarego.Jobs.text;
import static com.alremex.adwarego.StubServerRule.idleUntil;
import static com.alremex.adwarego.mine.MineScreens.rowViews;
import static com.alremex.adwarego.mine.MineScreens.mineTab;
import static com.alremex.adwarego.mine.MineScreens.rows;
import static com.alremex.adwarego.AppLauncher.tap;
import static com.alremex.adwarego.mine.MineScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs mine-14 to mine-19, logged in as 小明 (user 1: balance 111.50, fee 1.0, Alipay and
 * withdrawal password 888888 set): wallet and withdrawal, statement, income and withdrawal records
 * by month, the withdrawal result, withdrawal settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MineWalletJobsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** On the wallet: 提现, the amount, 提现, the password on the pad; returns the withdrawal screen. */
    static Activity withdraw(Activity wallet, String amount, String password) throws Exception {
        Activity draw = tap(wallet, R.id.btn_draw_money);
        ((EditText) draw.findViewById(R.id.edit_money)).setText(amount);
        Jobs.click(draw.getWindow().getDecorView(), R.id.btn_draw);
        MineScreens.typePassword(password);
        return draw;
    }

    /**
     * Three more ledger rows of user 1, of the given traYype (0 income, 1 withdrawal), in months
     * across a year: 30.00 in December 2025 (done), 20.00 in October 2026 (pending), 10.00 in
     * September 2026 (done). The seed has March and December 2026.
     */
    private void threeMonths(int traYype) {
        String[][] rows = {{"30.00", "2025-12-20 08:00:00", "2"}, {"20.00", "2026-10-03 08:00:00", "1"},
                {"10.00", "2026-09-03 08:00:00", "2"}};
        for (String[] row : rows) {
            JsonObject r = new JsonObject();
            r.addProperty("transactionRecordId", "9" + stub.server.backend.table("records").size());
            r.addProperty("userId", "1");
            r.addProperty("traYype", traYype);
            r.addProperty("countAmount", row[0]);
            r.addProperty("transactionAmount", row[0]);
            r.addProperty("createTime", row[1]);
            r.addProperty("transactionStatus", row[2]);
            stub.server.backend.table("records").add(r);
        }
    }

    /** The records list of the screen, once it shows this many rows (month headers and records). */
    private static ListView recordsOf(Activity screen, int rowsShown) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.pinned_listview);
        idleUntil(() -> rows(list).size() == rowsShown);
        return list;
    }

    /** Group headers (month and total) of a records list, top to bottom. */
    private static List<String> headers(ListView list) {
        List<String> headers = new ArrayList<>();
        for (String row : rows(list)) {
            if (row.startsWith("20")) {
                headers.add(row);
            }
        }
        return headers;
    }

    /** mine-15 to mine-17: a later page that fails on the network is asked for again; then a third page. */
    @Test
    public void recordsAndStatementAskAgainForAPageThatFailed() throws Exception {
        for (int i = 0; i < 80; i++) {   // 40 withdrawals and 40 incomes more, in January
            JsonObject r = new JsonObject();
            r.addProperty("transactionRecordId", "9" + (100 + i));
            r.addProperty("userId", "1");
            r.addProperty("traYype", i % 2);
            r.addProperty("countAmount", "1.00");
            r.addProperty("transactionAmount", "1.00");
            r.addProperty("createTime", "2026-01-02 08:00:00");
            r.addProperty("transactionStatus", "2");
            stub.server.backend.table("records").add(r);
        }
        Jobs.logIn(stub.server, "1");
        for (Class<?> screen : new Class<?>[]{MineDrawMoneyListActivity.class, MineIncomeListActivity.class}) {
            ListView list = (ListView) AppLauncher.open(new Intent(Jobs.app(), screen)).findViewById(R.id.pinned_listview);
            idleUntil(() -> rows(list).size() - headers(list).size() == 20);
            MineScreens.failThenGetMore(list, () -> rows(list).size() - headers(list).size() == 40);
            MineScreens.scrollToEnd(list);
            int all = screen == MineDrawMoneyListActivity.class ? 41 : 43;
            idleUntil(() -> rows(list).size() - headers(list).size() == all);
        }

        RecyclerView statement = MineJobsTest.recycler(AppLauncher.open(new Intent(Jobs.app(), MineIncAndExpFormAct.class))
                .getWindow().getDecorView());
        idleUntil(() -> statement.getAdapter().getItemCount() == 20);
        MineScreens.failThenGetMore(statement, () -> statement.getAdapter().getItemCount() == 40);
    }

    /** mine-14: the wallet shows the balance; a withdrawal of 100 lowers it, on screen and on the server. */
    @Test
    public void walletWithdrawsAndTheBalanceFalls() throws Exception {
        Activity wallet = tap(mineTab(stub.server), R.id.layout_mine_wallet);
        assertEquals("111.50", text(wallet, R.id.txt_total_money));
        assertEquals("单笔扣除1.0元手续费", text(wallet, R.id.txt_change_money));

        Activity done = AppLauncher.next(withdraw(wallet, "100", "888888"), 5000);
        assertEquals(MineDrawSuccessActivity.class, done.getClass());
        JsonObject user = stub.server.backend.user("1");
        assertEquals("11.50", user.get("balanceCount").getAsString());
        assertEquals("100.00", user.get("freezeBalance").getAsString());

        done.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wallet);
        idleUntil(() -> text(wallet, R.id.txt_total_money).equals("11.50"));
        assertEquals("100.00", text(wallet, R.id.txt_freeze));
    }

    /** mine-15: the statement lists tips, withdrawals and income newest first; an income row opens its detail. */
    @Test
    public void statementListsTheLedgerAndOpensAnIncomeDetail() throws Exception {
        Activity statement = tap(tap(mineTab(stub.server), R.id.layout_mine_wallet), R.id.bar_right);
        idleUntil(() -> views(statement.getWindow().getDecorView(), R.id.item_money).size() == 4);
        List<String> money = new ArrayList<>();
        for (android.view.View v : views(statement.getWindow().getDecorView(), R.id.item_money)) {
            money.add(((TextView) v).getText().toString());
        }
        assertEquals(Arrays.asList("+20.00", "-50.00", "+136.50", "+5.00"), money);
        assertEquals("小红的打赏", text(statement, R.id.item_name));

        views(statement.getWindow().getDecorView(), R.id.layout_inc).get(1).performClick();
        Activity detail = AppLauncher.next(statement, 5000);
        assertEquals(MineIncDetailAct.class, detail.getClass());
        idleUntil(() -> text(detail, R.id.txt_all_amount).equals("136.50"));
        assertEquals("优秀视频一等奖", text(detail, R.id.txt_good_rank));
        assertEquals("累计获取73个赞", text(detail, R.id.txt_zan_num));
    }

    /** mine-17: from the withdrawal result, withdrawals by month across a year (two Decembers), with their state. */
    @Test
    public void withdrawalRecordsGroupByMonthInTimeOrderWithTheirState() throws Exception {
        threeMonths(1);
        Jobs.logIn(stub.server, "1");
        MineDrawSuccessActivity.start(20, 19, "xiaoming@alipay.example");
        Activity done = AppLauncher.open(shadowOf(Jobs.app()).getNextStartedActivity());
        ListView list = recordsOf(tap(done, R.id.btn_check_list), 8);
        assertEquals(Arrays.asList("2025年12月 提现：¥30.00", "2026年09月 提现：¥10.00", "2026年10月 提现：¥20.00",
                "2026年12月 提现：¥50.00"), headers(list));
        assertTrue(rows(list).contains("提现 提现待处理 ¥20.00 10月3日 08:00"));
        assertTrue(rows(list).contains("提现 提现已完成 ¥30.00 12月20日 08:00"));
    }

    /** mine-16: income by month, across a year, in time order with totals; a row opens its detail. */
    @Test
    public void incomeRecordsGroupByMonthInTimeOrderAndOpenADetail() throws Exception {
        threeMonths(0);
        Jobs.logIn(stub.server, "1");
        Activity income = AppLauncher.open(new Intent(Jobs.app(), MineIncomeListActivity.class));
        ListView list = recordsOf(income, 11);
        assertEquals(Arrays.asList("2025年12月 收入：¥30.00", "2026年03月 收入：¥5.00", "2026年09月 收入：¥10.00",
                "2026年10月 收入：¥20.00", "2026年12月 收入：¥156.50"), headers(list));

        rowViews(list).get(rows(list).indexOf("收入 已存入可用余额 ¥136.50 12月8日 10:00")).performClick();
        Activity detail = AppLauncher.next(income, 5000);
        idleUntil(() -> text(detail, R.id.txt_video_title).equals("城市夜景"));
        assertEquals("秋日美食节", text(detail, R.id.txt_activity_title));
        assertEquals("¥ 136.50", text(detail, R.id.txt_income_total));
    }

    /** mine-18: the result of a withdrawal shows the amount, what reaches Alipay, and the account. */
    @Test
    public void withdrawalResultShowsAmountsAndLeadsToThePendingRecord() throws Exception {
        Activity wallet = tap(mineTab(stub.server), R.id.layout_mine_wallet);
        Activity done = AppLauncher.next(withdraw(wallet, "50.5", "888888"), 5000);
        assertEquals("¥50.50", text(done, R.id.txt_draw_money));
        assertEquals("¥49.50", text(done, R.id.txt_money));
        assertEquals("xiaoming@alipay.example", text(done, R.id.txt_zfb));

        List<JsonObject> ledger = stub.server.backend.table("records");
        JsonObject pending = ledger.get(ledger.size() - 1);
        assertEquals("50.50", pending.get("transactionAmount").getAsString());
        assertEquals("1", pending.get("transactionStatus").getAsString());
        Activity records = tap(done, R.id.btn_check_list);
        assertEquals(MineDrawMoneyListActivity.class, records.getClass());
        ListView list = recordsOf(records, 3);
        assertTrue(rows(list).get(1), rows(list).get(1).startsWith("提现 提现待处理 ¥50.50"));
    }

    /** mine-19: the withdrawal account shows masked; a set account is not changed again. */
    @Test
    public void withdrawalSettingsShowTheMaskedAccountAndKeepIt() throws Exception {
        Activity settings = tap(mineTab(stub.server), R.id.layout_mine_draw_set);
        assertEquals("xi****le", text(settings, R.id.txt_zfb));
        assertEquals("*小明", text(settings, R.id.txt_realname));
        assertEquals("11****2X", text(settings, R.id.txt_idcard));

        Jobs.click(settings.getWindow().getDecorView(), R.id.btn_edit);
        assertEquals("支付宝账号只能设置一次，如要修改请联系客服", Jobs.toast());
        assertEquals("xiaoming@alipay.example", stub.server.backend.user("1").get("zfbAccount").getAsString());
        assertEquals(EditAlipayPwdActivity.class, tap(settings, R.id.btn_edit_pay).getClass());
    }
}
