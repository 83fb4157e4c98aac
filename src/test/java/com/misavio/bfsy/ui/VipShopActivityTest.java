/*
 * Tests the VIP center for logged-in player1 with Robolectric. Setup waits until the goods grid
 * has three items and the experience text reads 150/500, so the tests read loaded data. Tiles are
 * tapped through opened, which takes the next started intent from the application shadow. The last
 * test picks an icon in the dialog the avatar opens, then waits for the backend to store it.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VIP中心: level and experience, the avatar change, the goods grid, and the screen each tile opens. */
@RunWith(RobolectricTestRunner.class)
public class VipShopActivityTest {

    private Application app;
    private VipShopActivity activity;
    private GridView pgv;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(VipShopActivity.class, new Intent(app, VipShopActivity.class)).setup().get();
        pgv = (GridView) activity.findViewById(R.id.pgv);
        Net.until(() -> pgv.getCount() == 3 && "150/500".equals(text(R.id.tv_experience)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent opened(View tile) throws Exception {
        Net.tap(tile);
        // Each call takes the most recent started intent and removes it, so the next tap is
        // checked against its own intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void levelExperienceAndGoods() throws Exception {
        assertEquals("玩家一", text(R.id.vip_name));
        // Progress is experience as a percentage of the level target: 150 of 500 gives 150 × 100 /
        // 500 = 30.
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.pb_experience)).getProgress());
        assertEquals(R.drawable.vip1, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.vip_level)).getDrawable()).getCreatedFromResId());
        assertEquals("游戏手柄", ((TextView) pgv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Item 1 shows the goods name, the VIP level it needs and the count left.
        assertEquals("Vip3以上", ((TextView) pgv.getChildAt(1).findViewById(R.id.tv_needvip)).getText().toString());
        assertEquals("剩余：3", ((TextView) pgv.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Intent i = opened(activity.findViewById(R.id.iv_vipspecial01));
        assertEquals(GiftActivity.class.getName(), i.getComponent().getClassName());
        i = opened(activity.findViewById(R.id.iv_vipspecial03));
        assertEquals(MyFirstRechargeActivity.class.getName(), i.getComponent().getClassName());
        // Tiles 03 and 04 open the same first-recharge screen and differ only in the item extra,
        // "0" or "1".
        assertEquals("0", i.getStringExtra("item"));
        assertEquals("1", opened(activity.findViewById(R.id.iv_vipspecial04)).getStringExtra("item"));
        assertEquals(VipRuleActivity.class.getName(), opened(activity.findViewById(R.id.btn_tobevip)).getComponent().getClassName());
        assertEquals(ShopRecordActivity.class.getName(), opened(activity.findViewById(R.id.rl_right)).getComponent().getClassName());
        Thread.sleep(500);
        // Clicking grid position 2 opens the detail for the third goods, whose page URL carries id
        // 3.
        pgv.performItemClick(pgv.getChildAt(2), 2, 2);
        i = shadowOf(app).getNextStartedActivity();
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, i).setup().get();
        assertEquals("https://api.shop.example/goods/detail?id=3",
                shadowOf((WebView) detail.findViewById(R.id.wb)).getLastLoadedUrl());
    }

    @Test
    public void avatarChangeUploadsThePickedIcon() throws Exception {
        activity.findViewById(R.id.vip_avatar).performClick();
        AdapterView<?> icons = (AdapterView<?>) DialogHelper.getDialog().findViewById(R.id.gv);
        // Choosing position 3 in the icon grid must store an avatar ending in usericon_3.png, so
        // the position selects the icon file.
        icons.performItemClick(null, 3, 3);
        Net.until(() -> Backend.field("users", "username", "player1", "avatar").endsWith("usericon_3.png"));
    }
}
