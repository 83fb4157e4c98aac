/*
 * Loads the ranking screen once against the reset backend. It checks the three podium slots and
 * then the list of ranks from four onward, whose items are maps keyed by row view names. The
 * podium is read only after ll_rank0 turns visible, which marks the ranking as loaded.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** 土豪榜: the top three over the list of the rest, named by nickname, else masked phone, else username. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @Test
    public void topThreeAndTheRest() throws Exception {
        Backend.start();
        Backend.reset();
        RankActivity activity = Robolectric.buildActivity(RankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)).setup().get();
        Net.until(() -> activity.findViewById(R.id.ll_rank0).getVisibility() == View.VISIBLE);
        assertEquals("大鲸鱼", ((TextView) activity.findViewById(R.id.tv_name1)).getText().toString());
        assertEquals("52000元", ((TextView) activity.findViewById(R.id.tv_cost1)).getText().toString());
        // The masked phone keeps the first three and last four digits with four asterisks between
        // them.
        assertEquals("139****0002", ((TextView) activity.findViewById(R.id.tv_name2)).getText().toString());
        assertEquals("玩家二", ((TextView) activity.findViewById(R.id.tv_name3)).getText().toString());
        ListView rest = (ListView) activity.findViewById(R.id.mlv);
        assertEquals(2, rest.getCount());
        // The first list item is rank 4, and its rank is stored as the string "4".
        Map<?, ?> fourth = (Map<?, ?>) rest.getItemAtPosition(0);
        assertEquals("玩家一", fourth.get("tv_name"));
        assertEquals("4", fourth.get("pos"));
        // List rows prefix the amount with 充值：, while the podium shows only the amount and 元.
        assertEquals("充值：8800元", fourth.get("tv_cost"));
        assertEquals("quiet", ((Map<?, ?>) rest.getItemAtPosition(1)).get("tv_name"));
        // null_layout stays hidden when there are ranks to show.
        assertEquals(View.GONE, activity.findViewById(R.id.null_layout).getVisibility());
    }
}
