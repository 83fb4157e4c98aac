/*
 * Parses a banner JSON string into parallel lists and loads the image URLs and names into an
 * ImageCycleView. A tap on image n reads entry n of the type, id, name and web lists and passes
 * them to bannerJump. bannerJump picks a target by content type: "game" opens Jump.game with the
 * id, and "url" opens Jump.web with the address and name. Each tap that gets past the
 * T.isFastClick check is also reported through T.Statistics under the page name.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.misavio.bfsy.bean.BannerBean;
import com.misavio.bfsy.bean.BannerBeanList;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.ImageCycleView;

import java.util.List;

public class BannerAdapter {
    /**
     * pageName prefixes the statistics label, so page "home" and position 0 give "home_top1".
     */
    public String pageName=null;
    public BannerAdapter(String pname){
        pageName=pname;
    }
    public void setBanner(final Context ctx,String json,ImageCycleView bannerview,final String game_type){
        BannerBean model = New.parse(json, BannerBean.class);
        BannerBeanList list=new BannerBeanList(model);
        // With no banner entries the method returns before setImageResources, so the view keeps
        // whatever it showed before.
        if(list.bData==null||list.bData.isEmpty()){
            return;
        }
        List<String> imgUrls = list.imgUrls;
        // The tapped position indexes every one of these lists, so they must line up entry for
        // entry with imgUrls.
        final List nameList = list.nameList;
        final List TypeList=list.TypeList;
        final List idList=list.idList;
        final List webList=list.webList;
        if(list.bData==null||list.bData.isEmpty()){
            T.toast("服务器维护中，下次再来吧！");
        }
        bannerview.setImageResources(imgUrls,nameList,new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {
                if(T.isFastClick()){
                    return;
                }
                bannerJump(ctx,(String)TypeList.get(position), (String) idList.get(position),(String)nameList.get(position),(String)webList.get(position),game_type);
                T.Statistics("01","click",pageName+"_top"+(position + 1));
            }
        });
    }
    /**
     * content_type is compared ignoring case and must not be null. Types other than the four
     * handled here do nothing.
     */
    private void bannerJump(Context context, String content_type, String content_id, String game_name, String game_url, String game_type) {
        if(content_type.equalsIgnoreCase("game")){
            // An empty id or the id "0" counts as missing, so it is logged and nothing opens.
            if(TextUtils.isEmpty(content_id)||content_id.equals("0")){
                L.i("banner的id不存在");
                return;
            }
            Jump.game(context, content_id, "");
        }else if(content_type.equalsIgnoreCase("card")){
            if(TextUtils.isEmpty(content_id)||content_id.equals("0")){
                L.i("banner的id不存在");
                return;
            }

        }else if(content_type.equalsIgnoreCase("news")){
            if(TextUtils.isEmpty(content_id)||content_id.equals("0")){
                L.i("banner的id不存在");
                return;
            }
        }else if(content_type.equalsIgnoreCase("url")){
            L.i("网页的url="+game_url+",标题="+game_name);
            Jump.web(context, game_url, game_name, game_name,2);
        }
    }
}
