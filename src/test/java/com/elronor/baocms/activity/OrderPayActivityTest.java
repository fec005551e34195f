/*
 * Tests the order payment screen as it is reached from a member-center page. Each test logs in and
 * calls go_pay or go_recharge on that page's web view. It then starts OrderPayActivity with the
 * intent the page launched, and stores it in pay for the helpers, so payFromAPage must run before
 * payByBalance. Outcomes are checked through toasts, whether the screen finishes, and the site's
 * order and member records.
 */
package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderPayActivityTest extends AppTest {

    /**
     * Set by payFromAPage and read by payByBalance and every test; it stays null until
     * payFromAPage has run.
     */
    OrderPayActivity pay;

    /** Logs in, then a page of the site asks to pay the order, as its go_pay / go_recharge do. */
    OrderPayActivity payFromAPage(String orderId, String money, String type) {
        login("13800000001", "123456");
        CommonFirstActivity page = start(CommonFirstActivity.class, intent(CommonFirstActivity.class, "url", "/mcenter/order/index.html"));
        // The arguments after the method name are order id, amount, detail path and type. A type
        // of "money" picks go_recharge and any other type picks go_pay, the same split the site's
        // pages make.
        js(WebPagesTest.web(page), type.equals("money") ? "go_recharge" : "go_pay", orderId, money,
                "/mcenter/order/detail/order_id/" + orderId + ".html", type);
        // The payment screen is started from the intent the web page produced, so the extras it
        // works on are the ones the bridge wrote.
        pay = start(OrderPayActivity.class, nextStarted());
        return pay;
    }

    /**
     * The password must be in pay_password before pay_balance is clicked, because the click reads
     * the field; an empty string exercises the missing-password refusal.
     */
    void payByBalance(String password) {
        ((EditText) pay.findViewById(R.id.pay_password)).setText(password);
        pay.findViewById(R.id.pay_balance).performClick();
    }

    /**
     * Reads is_paid from the site's order record; the tests expect "0" for unpaid and "1" for
     * paid.
     */
    String paid(String orderId) {
        return site.order(orderId).get("is_paid").getAsString();
    }

    @Test
    public void alipayAndWechatReachThePaymentStandInsAndLeaveTheOrderUnpaid() throws Exception {
        payFromAPage("1001", "25.50", "goods");
        // For a "goods" order the balance row is visible, unlike the recharge case below.
        assertTrue(shown(pay.findViewById(R.id.pay_balance_ll)));
        pay.findViewById(R.id.pay_alipay).performClick();
        waitForToast("支付失败");
        pay.findViewById(R.id.pay_wechat).performClick();
        // The sleep gives background work time to post its results, and idling the main looper
        // then runs them, so the asserts that follow see the final state.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());
        assertNull(nextStarted());
        assertEquals("0", paid("1001"));
    }

    @Test
    public void aRechargeHasNoBalanceRowAndGoesThroughRecharge() {
        payFromAPage("1003", "50.00", "money");
        // A "money" recharge hides the balance row, since a recharge cannot be paid from the
        // balance.
        assertFalse(shown(pay.findViewById(R.id.pay_balance_ll)));
        pay.findViewById(R.id.pay_alipay).performClick();
        waitForToast("支付失败");
        assertEquals("0", paid("1003"));
    }

    @Test
    public void balancePaysTheOrderOnTheSiteAndOpensItsDetail() {
        payFromAPage("1001", "25.50", "goods");
        payByBalance("123456");
        waitFor(pay::isFinishing);
        assertEquals("1", paid("1001"));
        // The member's balance starts at 100.00, as the refusal test confirms, so paying 25.50
        // leaves 74.50.
        assertEquals("74.50", site.member("13800000001").get("money").getAsString());
        assertNoPasswordInAnAddress();
        // After finishing, the screen opens CommonFirstActivity on the detail path that was passed
        // to go_pay.
        Intent detail = nextStarted();
        assertEquals(CommonFirstActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("/mcenter/order/detail/order_id/1001.html", detail.getStringExtra("url"));
    }

    @Test
    public void balanceRefusesAWrongOrEmptyPasswordAndAShortBalance() {
        // Order 1002 costs 258.00, more than the 100.00 balance, so even the right password ends
        // in the shortage toast.
        payFromAPage("1002", "258.00", "goods");
        payByBalance("");
        // The empty password is refused without waiting, while the wrong-password and shortage
        // refusals are awaited with waitForToast.
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        payByBalance("654321");
        waitForToast("支付密码错误");
        payByBalance("123456");
        waitForToast("余额不足");
        // None of the three refusals closes the screen, marks the order paid or changes the
        // balance.
        assertFalse(pay.isFinishing());
        assertEquals("0", paid("1002"));
        assertEquals("100.00", site.member("13800000001").get("money").getAsString());
    }
}
