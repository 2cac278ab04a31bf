/*
 * Runs the fumi mall flows against the server: exchanging fumi for partner currency, exchanging
 * fumi for goods after a shipping address is saved, refusals, and address editing with its checks.
 * Tests start from the welfare screen given by WelfareTest.welfare, move on with open and click,
 * and answer each confirm dialog with answer. Balances are read from the welfare screen's balance
 * text. Saved data is read back from server.state.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.ConsigneeInfoActivity;
import com.weltano.yfl.activity.ExchangeSMActivity;
import com.weltano.yfl.activity.GoodsDetailActivity;
import com.weltano.yfl.activity.MyOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import static com.weltano.yfl.Driver.see;
import static com.weltano.yfl.Driver.text;
import static com.weltano.yfl.Driver.toast;
import static com.weltano.yfl.WelfareTest.click;
import static com.weltano.yfl.WelfareTest.dialog;
import static com.weltano.yfl.WelfareTest.open;
import static com.weltano.yfl.WelfareTest.welfare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the fumi malls: partner currency, goods, the shipping address, my orders (opened after an exchange). */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /** Taps the dialog's button once the dialog shows the text. */
    private static void answer(String text, String button) {
        // Finds the button inside the dialog that WelfareTest.dialog gives for that text. A
        // missing button makes performClick throw a NullPointerException.
        Driver.find(dialog(text), button).performClick();
    }

    @Test
    public void exchangesFumiForPartnerCurrencyAndSeesTheOrder() {
        Driver.server();
        // User 10001 starts at 395 fumi. The balance checks follow from the prices: 395 − 100 =
        // 295 here and 395 − 70 = 325 in the goods test.
        Activity main = welfare("10001", "xiaoming", 395);
        Activity mall = open(main, R.id.tv_welfare_fm_mall);
        click(mall, "盛米兑换");
        Activity exchange = Driver.next();
        // This screen shows the balance as 395.0, while the welfare page shows it as a whole
        // number.
        see(exchange, "你当前的福米数量：395.0", "当前充值账号：xiaoming", "500盛米(450福米)");
        click(exchange, "100盛米(100福米)");
        answer("您确认要用100福米兑换100盛米吗?", "确定");
        // A confirmed currency exchange opens my orders directly.
        Activity orders = Driver.next();
        assertTrue(orders instanceof MyOrderActivity);
        see(orders, "100盛米", "花费：100福米", "手机号：13800000001");
        assertTrue(Driver.until(() -> text(main, R.id.tv_welfare_balance).equals("我的福米\n295")));
        // The right switch shows the other list of orders, which holds order 201706150002 for
        // 100盛米.
        orders.findViewById(R.id.rl_switch_page_right).performClick();
        see(orders, "订单号：201706150002", "100盛米");
    }

    private static Activity goods(String id) {
        // The goods id travels as a String extra "id". The partner-currency screen below gets an
        // int "id" instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id);
        return Driver.open(GoodsDetailActivity.class, intent);
    }

    @Test
    public void exchangesFumiForGoodsGivingAnAddressFirst() {
        Driver.server();
        Activity main = welfare("10001", "xiaoming", 395);
        click(open(main, R.id.tv_welfare_real_mall), "游戏鼠标垫");
        Activity goods = Driver.next();
        see(goods, "库存：1/2");
        // User 10001 has no saved address, so the first 立即兑换 opens the address screen rather than
        // a confirm dialog.
        Driver.tap(goods, "立即兑换");
        Activity address = Driver.next();
        Driver.type(address, R.id.et_consignee_info_name, "王小明");
        Driver.type(address, R.id.et_consignee_info_phone, "13912345678");
        Driver.type(address, R.id.et_consignee_info_address, "玄武大道8号");
        // Name, phone and street are typed first; the commit is accepted only with the area picked
        // as well.
        pickArea(address);
        Driver.menu((BaseActivity) address, R.id.item_consignee_info_commit);
        assertTrue(toast("编辑成功"));
        assertTrue(address.isFinishing());
        // The address screen's result code is handed to the goods screen by hand, with request
        // code 1, so the goods screen learns that an address now exists.
        shadowOf(goods).callOnActivityResult(1, shadowOf(address).getResultCode(), null);

        Driver.open(MyOrderActivity.class, null);
        Driver.settle();
        Driver.tap(goods, "立即兑换");
        // Two dialogs follow in order, confirm then acknowledge. The goods screen finishes after
        // the second.
        answer("你确定要花费70福米兑换这个商品", "兑换");
        answer("已经成功发起兑换请求。请在自己的资料页面查看【我的订单】，关注该订单的状态。", "我知道了");
        assertTrue(goods.isFinishing());
        assertTrue(Driver.until(() -> text(main, R.id.tv_welfare_balance).equals("我的福米\n325")));
        Activity orders = Driver.open(MyOrderActivity.class, null);
        see(orders, "游戏鼠标垫", "手机号：13912345678", "花费：70福米");
    }

    /** Picks the area as the city picker first offers it. */
    private static void pickArea(Activity address) {
        // The area opens as a popup picker. Its first choice is accepted unchanged with 确定, giving
        // 北京市-北京市-东城区.
        address.findViewById(R.id.tv_consignee_info_area).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Driver.find(picker.getContentView(), "确定").performClick();
        assertEquals("北京市-北京市-东城区", text(address, R.id.tv_consignee_info_area));
    }

    @Test
    public void exchangesAreRefusedWithTooLittleFumiOrOutOfStock() {
        // User 10003 tries a currency exchange, the pad and the shirt. Each refusal is read from
        // the toast shown after confirming.
        StandInServer server = Driver.server();
        Driver.loginAs("10003", "tiezhu");
        Activity exchange = Driver.open(ExchangeSMActivity.class, new Intent().putExtra("id", 1));
        click(exchange, "100盛米(100福米)");
        answer("您确认要用100福米兑换100盛米吗?", "确定");
        assertTrue(toast("余额不足"));

        Activity pad = goods("5");
        see(pad, "库存：1/2");
        // Total is lowered on the server after the screen showed 1/2, so the refusal can only come
        // from the check made when the exchange is sent.
        server.state.find("products", "id", 5).put("total", 1);
        Driver.tap(pad, "立即兑换");
        answer("你确定要花费70福米兑换这个商品", "兑换");
        assertTrue(toast("库存不足"));
        Driver.forgetPosts();
        Activity shirt = goods("4");
        see(shirt, "库存：10/10");
        Driver.tap(shirt, "立即兑换");
        answer("你确定要花费800福米兑换这个商品", "兑换");
        assertTrue(toast("余额不足"));
    }

    @Test
    public void editsTheSavedAddress() {
        StandInServer server = Driver.server();
        Driver.loginAs("10003", "tiezhu");
        Activity address = Driver.open(ConsigneeInfoActivity.class, null);
        // User 10003 has a saved address. The area text arriving shows the saved data has loaded,
        // and only then are the other fields read.
        assertTrue(Driver.until(() -> text(address, R.id.tv_consignee_info_area).equals("广东省-广州市-天河区")));
        assertEquals("张铁柱", text(address, R.id.et_consignee_info_name));
        Driver.type(address, R.id.et_consignee_info_address, "体育东路2号");
        Driver.menu((BaseActivity) address, R.id.item_consignee_info_commit);
        assertTrue(toast("编辑成功"));
        // Only the street was changed; the server stores it as detailaddress on the row for user
        // 10003.
        assertEquals("体育东路2号", server.state.find("addresses", "userid", 10003).getString("detailaddress"));
    }

    /**
     * Commits through the toolbar item and asserts the exact toast text.
     */
    private static void commit(Activity address, String answer) {
        Driver.menu((BaseActivity) address, R.id.item_consignee_info_commit);
        assertEquals(answer, Driver.toast());
    }

    @Test
    public void anAddressNeedsNamePhoneAreaAndStreetAndBackAsksBeforeDroppingIt() {
        Driver.server();
        Driver.loginAs("10001", "xiaoming");
        Activity address = Driver.open(ConsigneeInfoActivity.class, null);
        Driver.settle();
        // The checks come in a fixed order: name, phone present, phone format, area, street. Each
        // step fills one more field so the next message can show.
        commit(address, "收货人名字不能为空");
        Driver.type(address, R.id.et_consignee_info_name, "王小明");
        commit(address, "联系方式不能为空");
        Driver.type(address, R.id.et_consignee_info_phone, "12345678901");
        // 12345678901 has 11 digits yet fails the format check, while 13912345678 passes.
        commit(address, "手机号码格式不正确");
        Driver.type(address, R.id.et_consignee_info_phone, "13912345678");
        commit(address, "请选择地区");
        pickArea(address);
        commit(address, "请输入详细地址");
        // With unsaved input, back asks first; confirming with 确定 finishes the screen.
        address.onBackPressed();
        answer("是否放弃本次编辑？", "确定");
        assertTrue(address.isFinishing());
    }
}
