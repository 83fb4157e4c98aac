/*
 * Turns a banner JSON string into a cycling image view whose clicks navigate. setBanner parses the
 * string into BFBanner, and NewBannerBeanList splits it into parallel lists of image URLs, names,
 * types, ids and web URLs indexed by banner position. The click listener reads all five lists at
 * the clicked position, so they must be the same length. pageName only labels the click statistic.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.misavio.bfsy.bean.BFBanner;
import com.misavio.bfsy.bean.NewBannerBeanList;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.ImageCycleView;

import java.util.List;

public class NewBannerAdapter {

	/**
	 * Prefix of the statistic label sent on each banner click.
	 */
	public String pageName;

	public NewBannerAdapter(String pageName) {
		this.pageName = pageName;
	}

	public void setBanner( final Context ctx, String banner,
						  final ImageCycleView cycleView, final String game_type) {
		// New.parse reads the JSON string into a BFBanner, which NewBannerBeanList then splits
		// into the lists used below.
		final BFBanner bannerBeanList = New.parse(banner,BFBanner.class);
		NewBannerBeanList list = new NewBannerBeanList(bannerBeanList) ;
		List<BFBanner.Data> bData = list.bData ;
		// With no banner data the method returns early and leaves the cycle view without images or
		// listener.
		if (bData == null || bData.isEmpty()) {//加载不出来banner
			return;
		}
		if (bData == null || bData.isEmpty()) {
			T.toast("服务器维护中，下次再来吧！");
		}

		final List<String> imgUrls = list.imgUrls ;
		final List<String> nameList = list.nameList ;
		final List<String> TypeList = list.TypeList ;
		final List<String> idList = list.idList ;
		final List<String> webList = list.webList ;
		cycleView.setImageResources(imgUrls, nameList,
				new ImageCycleView.ImageCycleViewListener() {
					@Override
					public void onImageClick(int position, View imageView) {
						// Taps that T.isFastClick treats as too quick after the previous one are
						// dropped, so a double tap opens only one screen.
						if (T.isFastClick()) {
							return;
						}
						String TypeUrl = TypeList.get(position);
						String typeId = idList.get(position);
						String bannerTitle = nameList.get(position);
						String webUrl = webList.get(position);
						// All five values come from the same index, so each click uses one
						// banner's own type, id, title and URL.
						bannerJump(ctx, TypeUrl, typeId, bannerTitle, webUrl, game_type);
						// Positions are zero-based, so with pageName "home" a tap on the first
						// banner records "home_top1".
						T.Statistics("01", "click", pageName + "_top"
								+ (position + 1));//统计
					}
				});
	}

	/**
	 * banner的点击事件，根据type类型，跳转到正确页面
	 */
	private void bannerJump(final Context context, String type, String id,
							String name, String webUrl, String gameType) {
		// Only "game" and "h5" navigate; any other or null type does nothing. A game with an
		// empty or "0" id is only logged.
		if ("game".equals(type)) {
			if (TextUtils.isEmpty(id)||id.equals("0")) {
				L.i("banner的id不存在");
			} else {
				// The banner id is passed as the game id, with an empty third argument.
				Jump.game(context, id, "");
			}
		} else if ("h5".equals(type)) {
			L.i("网页的url="+webUrl+",标题="+name);
			// The banner name is passed twice, once for each of two title arguments of Jump.web.
			Jump.web(context, webUrl, name, name, 2);
		}
	}

}
