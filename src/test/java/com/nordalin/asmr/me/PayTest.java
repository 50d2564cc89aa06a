/*
 * Tests the integral exchange screen. A signed-in user opens it from the Me tab, sees their name
 * and balance, picks an option and ends on a payment-failure toast. The Me tab's level badge opens
 * the same screen, and its rules link loads a fixed URL.
 */
package com.nordalin.asmr.me;

import android.app.Activity;
import android.webkit.WebView;

import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.PayActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Integral exchange: the order service is asked, the payment stand-in answers unpaid. */
public class PayTest extends AppTestBase {

    @Test
    public void exchangeEndsUnpaid() throws Exception {
        signUp("payer", 600);
        Activity home = launch();
        home.findViewById(R.id.iv_me).performClick();
        idle();
        home.findViewById(R.id.rl_collect_money).performClick();
        PayActivity pay = next(home, PayActivity.class);
        String shown = visibleText(pay.getWindow().getDecorView());
        // The name and the "积分：600" balance come from the signUp above.
        assertTrue(shown, shown.contains("积分兑换") && shown.contains("payer") && shown.contains("积分：600"));
        pay.findViewById(R.id.rl_collect_second).performClick();
        // The result arrives asynchronously, so the toast is polled.
        waitUntil(() -> "支付失败".equals(latestToast()));
    }

    /** The level badge on the Me tab opens the exchange too; its rules link opens the rules page. */
    @Test
    public void levelBadgeOpensExchangeAndRules() throws Exception {
        signUp("rich", 6000);
        Activity home = launch();
        home.findViewById(R.id.iv_me).performClick();
        idle();
        home.findViewById(R.id.iv_user_level).performClick();
        PayActivity pay = next(home, PayActivity.class);
        pay.findViewById(R.id.tv_integral_guize).performClick();
        H5Activity rules = next(pay, H5Activity.class);
        assertTrue(visibleText(rules.getWindow().getDecorView()).contains("积分规则"));
        WebView page = rules.findViewById(R.id.wv_h5);
        // The rules page loads a fixed site URL in the WebView.
        assertEquals("http://www.app-site.example/score.html", shadowOf(page).getLastLoadedUrl());
    }
}
