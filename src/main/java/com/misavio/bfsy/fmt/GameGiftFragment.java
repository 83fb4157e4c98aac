/*
 * Shows a game's gift packs and lets the user claim or pick up gift codes. The game id comes from
 * the "client_id" argument, and loadData sends it as game_id to fetch game details. The gift list
 * from that response fills the shared data list that GameGiftAdapter renders. Each row's action
 * button calls either requestGetGift or taoCard, depending on the gift's code and remaining count.
 * Both check login, send a request and pass the response to json2Card or json2TaoCard. Those build
 * a dialog that shows the code, can copy it to the clipboard and can repeat the taoCard request.
 */
package com.misavio.bfsy.fmt;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.Card_GetBean;
import com.misavio.bfsy.bean.GameDetailInfo;
import com.misavio.bfsy.bean.GameDetailInfo.Data.Gift;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.MyListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGiftFragment extends BaseFragment {

	private MyListView lv_gift;
	private GameGiftAdapter adapter;
	private GameDetailInfo bean;
	/**
	 * Shared with the adapter. It is cleared and refilled in place, never replaced, so the adapter
	 * keeps reading the same list object.
	 */
	private List<Gift> data = New.list();
	private LinearLayout ll_null;
	private String id;
	/**
	 * These three fields are reassigned every time a use dialog opens, so they only ever point at
	 * views of the latest dialog.
	 */
	private TextView tv_content;
	private TextView tv_time;
	private TextView tv_use;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmt_type_game_gift);
		id = getArguments().getString("client_id");
		// initView must run before loadData, because both network callbacks use ll_null and
		// adapter.
		initView();
		loadData();
	}

	private void loadData() {
		Map<String, Object> map = New.map();
		// The game id is wrapped in a map that is sent as the single "map" parameter.
		map.put("game_id", id);
		new WKHttp().get("http://app.example/api/clients/info").addParams("map", map)
				.ok(new WKCallback() {
					@Override
					public void onSuccess(String json, int resultCode,
							String message) {
						// New.parse may return null, so each level of the response is checked
						// before use.
						bean = New.parse(json, GameDetailInfo.class);
						if (bean != null && bean.getData() != null
								&& bean.getData().getGiftlist() != null
								&& bean.getData().getGiftlist().size() > 0) {
							ll_null.setVisibility(View.GONE);
							data.clear();
							for (Gift gift : bean.getData().getGiftlist()) {
								data.add(gift);
							}
						} else {
							// There are no gifts, but introduce text exists, so the empty
							// placeholder stays hidden and data is left untouched.
							if (bean != null && bean.getData() != null
									&& (!TextUtils.isEmpty(bean.getData()
									.getIntroduce())
									|| !TextUtils.isEmpty(bean.getData()
											.getIntroduce_two()))) {
								ll_null.setVisibility(View.GONE);

							} else {
								ll_null.setVisibility(View.VISIBLE);
							}
						}
						// Runs on every successful response, so the list redraws even when only
						// the placeholder changed.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFail(String message, String errCode) {
						super.onFail(message, errCode);
						// On failure only the placeholder is shown; gifts already loaded stay in
						// data.
						ll_null.setVisibility(View.VISIBLE);
					}
				});
	}

	private void initView() {
		lv_gift = (MyListView) findViewById(R.id.lv_gift);
		ll_null = (LinearLayout) findViewById(R.id.null_layout);
		adapter = new GameGiftAdapter();
		lv_gift.setAdapter(adapter);
	}

	public class GameGiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated once and their child views cached in a ViewHolder tag. Recycled
			// rows skip the findViewById calls but must have every field reset below.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_lv_gift, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_resum = (TextView) convertView
						.findViewById(R.id.tv_resum);
				viewHolder.tv_use = (TextView) convertView
						.findViewById(R.id.tv_use);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.tv_get = (TextView) convertView
						.findViewById(R.id.tv_get);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_name.setText(data.get(position).getName());
			viewHolder.tv_resum.setText("剩余：" + data.get(position).getRemun()
					+ "个");
			viewHolder.tv_content.setText(Html
					.fromHtml(data.get(position).getCard_text()));
			// The bar's maximum is the total count and its progress is the remaining count. For
			// example, total 50 and remun 20 fill the bar to 40 percent.
			viewHolder.pb.setMax(data.get(position).getTotal());
			viewHolder.pb.setProgress(data.get(position).getRemun());
			// Each click builds a new Dialog from the gift at this row's position, showing its
			// card text, remark and validity range.
			viewHolder.tv_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog gift_use = new Dialog(getActivity(),
							R.style.MyDialog3);
					gift_use.setContentView(R.layout.dialog_gift_use);
					tv_content = (TextView) gift_use
							.findViewById(R.id.tv_content);
					tv_use = (TextView) gift_use.findViewById(R.id.tv_use);
					tv_time = (TextView) gift_use.findViewById(R.id.tv_time);

					tv_content.setText(Html.fromHtml(data.get(position)
							.getCard_text()));
					tv_use.setText(Html
							.fromHtml(data.get(position).getRemark()));
					// Each time string is split on spaces and only the first part is kept. A value
					// "A B" therefore contributes just "A" to the "start - end" range.
					tv_time.setText(Html.fromHtml(data.get(position)
							.getStart_time().split(" ")[0]
							+ " - "
							+ data.get(position).getEnd_time().split(" ")[0]));
					if (!gift_use.isShowing()) {
						gift_use.show();
					}
				}
			});

			// The button has three states, set on every bind because the row may be recycled. A
			// gift that has a code gets the copy style, but its click still sends the claim
			// request.
			if (!TextUtils.isEmpty(data.get(position).getCode())) {
				viewHolder.tv_get.setBackgroundResource(R.drawable.slt_btn_blue_copy);
				viewHolder.tv_get.setText("复制");
				viewHolder.tv_get.setTextColor(Color.WHITE);
				viewHolder.tv_get.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestGetGift(position, data.get(position).getId());
					}
				});
			} else {
				// No code and none remaining: the button switches to the taoCard request.
				if (data.get(position).getRemun() == 0) {
					viewHolder.tv_get
							.setBackgroundResource(R.drawable.slt_btn_green);
					viewHolder.tv_get.setText("淘号");
					viewHolder.tv_get.setTextColor(Color.WHITE);
					viewHolder.tv_get
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									taoCard(position, data.get(position)
											.getId());
								}
							});
				} else {
					// No code and some remaining: the button sends a normal claim request.
					viewHolder.tv_get
							.setBackgroundResource(R.drawable.slt_btn_blue);
					viewHolder.tv_get.setText("领取");
					viewHolder.tv_get.setTextColor(Color.BLACK);
					viewHolder.tv_get
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestGetGift(position, data.get(position)
											.getId());
								}
							});
				}

			}
			return convertView;
		}

		class ViewHolder {
			private TextView tv_name;
			private TextView tv_resum;
			private TextView tv_use;
			private TextView tv_content;
			private TextView tv_get;
			private ProgressBar pb;
		}

	}

	// 请求领取礼包码
	protected void requestGetGift(final int position, final String card_id) {
		// If checkLogin fails, the method returns without sending a request.
		if (!T.checkLogin(getActivity())) {
			return;
		}

		new WKHttp()
				.get("http://app.example/api/cardnew/cardreceive")
				.addParams("cardnews_id", card_id)
				.ok(
						new WKCallback() {
							@Override
							public void onSuccess(String json, int resultCode,
									String message) {
								// Passing true makes json2Card show the claim title and hide the
								// again button.
								json2Card(position, card_id, json, true);
							}
						});
	}

	// 请求淘号方法
	protected void taoCard(final int position, final String card_id) {
		if (!T.checkLogin(getActivity())) {
			return;
		}

		new WKHttp()
				.get("http://app.example/api/cardnew/quest")
				.addParams("cardnews_id", card_id)
				.ok(
						new WKCallback() {

							@Override
							public void onSuccess(String json, int resultCode,
									String message) {
								// A successful response goes to the org.json parser in
								// json2TaoCard, not to the bean parser used for claims.
								json2TaoCard(position, card_id, json, false);

							}
						});
	}

	// 解析淘号数据，并展示
	public void json2TaoCard(final int position, final String card_id,
			String json, boolean isLingqu) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Only status 1 opens the dialog. Any other status shows the failure toast, and
			// malformed JSON is caught and shows the request-failed toast.
			if (jsonObject.optInt("status") == 1) {
				JSONObject jsn = jsonObject.optJSONObject("data");
				final String cdkey = jsn.optString("code");
				String type = jsn.optString("content");

				final Dialog h_dialog = new Dialog(getActivity(),
						R.style.MyDialog3);
				h_dialog.setContentView(R.layout.dialog_gift);
				((TextView) h_dialog.findViewById(R.id.code)).setText(cdkey);
				((TextView) h_dialog.findViewById(R.id.content)).setText(type);
				((TextView) h_dialog.findViewById(R.id.title)).setText("淘号成功");
				((TextView) h_dialog.findViewById(R.id.tao_again))
						.setVisibility(View.VISIBLE);
				h_dialog.findViewById(R.id.copy).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								T.copyToClipboard(getActivity(), cdkey);
							}
						});
				// Dismissing before the new request means each repeat replaces the dialog instead
				// of stacking a second one over it.
				h_dialog.findViewById(R.id.tao_again).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								h_dialog.dismiss();
								taoCard(position, card_id);
							}
						});
				h_dialog.show();
			} else {
				T.toast("领取失败，请稍后再试");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			T.toast("请求失败，请稍后再试");
		}
	}

	/**
	 * Builds the same dialog as json2TaoCard from a Card_GetBean. The isLingqu flag chooses the
	 * title and whether the again button is visible.
	 */
	public void json2Card(final int position, final String card_id,
			String json, boolean isLingqu) {
		Card_GetBean card_GetBean = New.parse(json, Card_GetBean.class);
		// Both the code object and the card object are required. If either is missing, only a
		// toast appears and no dialog is created.
		if (card_GetBean == null || card_GetBean.data == null
				|| card_GetBean.data.getCardnew_code() == null
				|| card_GetBean.data.getCardnew() == null) {
			T.toast("领取失败，请稍后再试");
			return;
		}
		final String cdkey = card_GetBean.data.getCardnew_code()
				.getCard_code();
		String type = card_GetBean.data.getCardnew().getCard_text();

		final Dialog h_dialog = new Dialog(getActivity(), R.style.MyDialog3);
		h_dialog.setContentView(R.layout.dialog_gift);
		((TextView) h_dialog.findViewById(R.id.code)).setText(cdkey);
		((TextView) h_dialog.findViewById(R.id.content)).setText(type);
		if (isLingqu) {
			((TextView) h_dialog.findViewById(R.id.title)).setText("领取成功");
			((TextView) h_dialog.findViewById(R.id.tao_again))
					.setVisibility(View.GONE);
		} else {
			((TextView) h_dialog.findViewById(R.id.title)).setText("淘号成功");
			((TextView) h_dialog.findViewById(R.id.tao_again))
					.setVisibility(View.VISIBLE);
		}
		h_dialog.findViewById(R.id.copy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						T.copyToClipboard(getActivity(), cdkey);
					}
				});
		// The listener is set even when the button is hidden, so making it visible is all that
		// enables repeating the taoCard request.
		h_dialog.findViewById(R.id.tao_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						h_dialog.dismiss();
						taoCard(position, card_id);
					}
				});
		h_dialog.show();
	}
}
