/*
 * Two parallel tables with seven entries each; an entry added, removed or moved in one array needs
 * the same change in the other, or icons and labels drift apart.
 */
package com.misavio.bfsy.model.info;

import com.misavio.bfsy.R;

/**
 * The entries of the "我的" page, icon and label at the same index (rows rl00..rl06).
 */
public class UiInfo {
	public static int[] pics = {R.drawable.ic_my_coin, R.drawable.ic_my_djq, R.drawable.ic_my_card, R.drawable.ic_my_msg,
			R.drawable.ic_my_setting, R.drawable.ic_my_connect, R.drawable.ic_my_invite};
	public static String[] items = {"金币记录", "代金券", "我的礼包", "我的消息", "设置", "联系我们", "邀请好友"};
}
