/*
 * Checks the wallet screen when it is sent a user info object. The test fetches player1's user
 * info JSON over HTTP, parses it into a UserInfoBean and puts it in the launch intent. Experience,
 * recharge total and level are checked at once from that bean. The coin total and the voucher list
 * are checked only after waiting for the screen's own request.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.bean.UserInfoBean;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Wallet detail: the user's wallet (from the user info it is sent), vouchers and first-pay cards, the records. */
@RunWith(RobolectricTestRunner.class)
public class UserWalletActivityTest {

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void showsTheWalletAndOpensTheRecords() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        // The token from the login is sent as access_token, so the info returned is player1's.
        String info = new OkHttpClient().newCall(new Request.Builder()
                .url("http://api.example/api/users/info?access_token=" + T.getToken("")).build()).execute().body().string();
        final UserWalletActivity wallet = Robolectric.buildActivity(UserWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserWalletActivity.class)
                        .putExtra("user", New.parse(info, UserInfoBean.class))).setup().get();
        assertEquals("350", text(wallet.findViewById(R.id.tv_user_empirica_value)));
        assertEquals("68.00", text(wallet.findViewById(R.id.tv_user_recharge)));
        assertEquals("2", text(wallet.findViewById(R.id.tv_user_level)));
        final ListView lv = (ListView) wallet.findViewById(R.id.lv);
        // The list has no adapter until the screen's request returns, so the check tests for null
        // before the count of seven.
        Net.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7);
        assertEquals("59", text(wallet.findViewById(R.id.tv_user_coin)));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("三国霸业", text(row.findViewById(R.id.tv_title)));
        assertEquals("6", text(row.findViewById(R.id.tv_num)));
        // The right-hand icon opens the records screen with type "0" as a string extra.
        wallet.findViewById(R.id.iv_right).performClick();
        Intent records = shadowOf(wallet).getNextStartedActivity();
        assertEquals(MyCoinActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("0", records.getStringExtra("type"));
    }
}
