/*
 * Lists gift cards from maps and sets each row's button from whether a code is already held and
 * how many codes remain. A held code shows a copy-styled button, zero remaining leads to taoCard,
 * and otherwise the button leads to getCard. Both request methods return early when T.checkLogin
 * fails, send a GET request with the card id through WKHttp and act only in onSuccess. The result
 * is shown in a dialog_gift dialog with the code and HTML content. In that dialog, copy puts the
 * code on the clipboard and tao_again closes the dialog and calls taoCard again.
 */
package com.misavio.bfsy.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.Card_GetBean;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftListAdapter extends BaseAdapter {

    public  Activity ctx;
    public  List<Map<String, Object>> groupData;
    /**
     * After each successful getCard request, call receives the row position before the response is
     * parsed.
     */
    public SimpleCallback call;

    public GiftListAdapter(Activity context, List<Map<String, Object>> data,SimpleCallback call){
        ctx=context;
        groupData=data;
        this.call=call;
    }

    @Override
    public int getCount() {
        return groupData.size();
    }

    @Override
    public Object getItem(int i) {
        return groupData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertview == null) {
            convertview = View.inflate(ctx, R.layout.item_card, null);
            holder = new ViewHolder();
            holder.titlepic = (ImageView) convertview.findViewById(R.id.titlepic);
            holder.title = (TextView) convertview.findViewById(R.id.title);
            holder.pb = (ProgressBar) convertview.findViewById(R.id.pb);
            holder.cardtext = (TextView) convertview.findViewById(R.id.cardtext);
            holder.card_renum = (TextView) convertview.findViewById(R.id.card_renum);
            holder.card_get = (TextView) convertview.findViewById(R.id.card_get);
            holder.tv_use = (TextView) convertview.findViewById(R.id.tv_use);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        // renum and pb are unboxed and must be present as Integers. The other fields are prefixed
        // with an empty string, so missing ones become the text "null".
        int renum = (Integer) groupData.get(position).get("renum");
        // String.valueOf turns a missing code into the text "null", which is why the check below
        // tests for that text as well as for "0".
        String code=String.valueOf(groupData.get(position).get("code"));
        final String card_id="" + groupData.get(position).get("card_id");
        String titlepic="" + groupData.get(position).get("titlepic");
        String title="" + groupData.get(position).get("title");
        int pb=(Integer) groupData.get(position).get("pb");
        String cardtext="" + groupData.get(position).get("cardtext");
        String remain="" + groupData.get(position).get("remain");
        ViewHelper.setViewValue(ctx, holder.titlepic, titlepic, 28);
        ViewHelper.setViewValue(ctx, holder.title, title);
        ViewHelper.setViewValue(ctx, holder.pb, pb);
        ViewHelper.setViewValue(ctx, holder.cardtext, cardtext);
        ViewHelper.setViewValue(ctx, holder.card_renum, remain);
        // Any code other than "null" or "0" counts as held. Its click still goes through getCard,
        // whose dialog shows the code with a copy button.
        if(code!=null&&!code.equalsIgnoreCase("null")&&!code.equals("0")){
            holder.card_get.setBackgroundResource(R.drawable.slt_btn_blue_copy);
            holder.card_get.setText("复制");
            holder.card_get.setTextColor(0xffffffff);
            holder.card_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getCard(position,card_id);
                }
            });
        }else{
            // A renum of 0 means none are left to claim, so the click goes to taoCard. Any other
            // value goes to getCard.
            if(renum==0) {
                holder.card_get.setBackgroundResource(R.drawable.slt_btn_green);
                holder.card_get.setText("淘号");
                holder.card_get.setTextColor(0xffffffff);
                holder.card_get.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        taoCard(position, card_id);
                    }
                });
            }else{
                holder.card_get.setBackgroundResource(R.drawable.slt_btn_blue);
                holder.card_get.setText("领取");
                holder.card_get.setTextColor(0xff000000);
                holder.card_get.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getCard(position,card_id);
                    }
                });
            }
        }
        return convertview;
    }

    static class ViewHolder {
        ImageView titlepic;
        TextView title;
        ProgressBar pb;
        TextView cardtext,card_renum,card_get,tv_use;
    }
    public void getCard(final int position,final String card_id){
        if(!T.checkLogin(ctx)){
            return;
        }
        new WKHttp().get("https://api.cards.example/api/cardnew/cardreceive")
                .addParams("cardnews_id", card_id)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String data, int type, String message) {
                        // The owner is notified first, so it learns the position even when
                        // json2Card then rejects the response.
                        call.onCall(position);
                        json2Card(position,card_id,data,true);
                    }
                });
    }
    public void taoCard(final int position,final String card_id){
        if(!T.checkLogin(ctx)){
            return;
        }
        new WKHttp().get("https://api.cards.example/api/cardnew/quest")
                .addParams("cardnews_id", card_id)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String data, int type, String message) {
                        json2TaoCard(position,card_id,data,false);
                    }
                });
    }
    /**
     * Reads the response with JSONObject. Status 1 leads to the "data" object's code and content.
     * Any other status shows the failure toast, and text that is not valid JSON shows the
     * request-failed toast.
     */
    public void json2TaoCard(final int position,final String card_id,String json, boolean get) {
        try {
            JSONObject jso=new JSONObject(json);
            if(jso.optInt("status")==1) {
                jso = jso.optJSONObject("data");
                final String cdkey=jso.optString("code");
                String content=jso.optString("content");
                final Dialog d = new Dialog(ctx, R.style.MyDialog3);
                d.setContentView(R.layout.dialog_gift);
                ((TextView)d.findViewById(R.id.code)).setText(cdkey);
                ((TextView)d.findViewById(R.id.content)).setText(Html.fromHtml(content));
                ((TextView)d.findViewById(R.id.title)).setText("淘号成功");
                ((TextView)d.findViewById(R.id.tao_again)).setVisibility(View.VISIBLE);
                d.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        T.copyToClipboard(ctx, cdkey);
                    }
                });
                // The dialog is dismissed before the repeat request, so each success opens a fresh
                // dialog instead of stacking dialogs.
                d.findViewById(R.id.tao_again).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                        taoCard(position, card_id);
                    }
                });
                d.show();
            }else{
                T.toast("领取失败，请稍后再试");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            T.toast("请求失败，请稍后再试");
        }
    }
    /**
     * New.parse maps the response to Card_GetBean. A missing bean, data, code object or card
     * object shows the failure toast and stops before any dialog is built.
     */
    public void json2Card(final int position,final String card_id,String json, final boolean get){
        Card_GetBean model= New.parse(json, Card_GetBean.class);
        if (model == null || model.data == null || model.data.getCardnew_code() == null || model.data.getCardnew() == null) {
            T.toast("领取失败，请稍后再试");
            return;
        }
        final String cdkey=model.data.getCardnew_code().getCard_code();
        String content=model.data.getCardnew().getCard_text();
        final Dialog d = new Dialog(ctx, R.style.MyDialog3);
        d.setContentView(R.layout.dialog_gift);
        ((TextView)d.findViewById(R.id.code)).setText(cdkey);
        ((TextView)d.findViewById(R.id.content)).setText(Html.fromHtml(content));
        // get picks the dialog title and whether tao_again is visible. In this adapter json2Card
        // is only called from getCard, with get set to true.
        if(get){
            ((TextView)d.findViewById(R.id.title)).setText("领取成功");
            ((TextView)d.findViewById(R.id.tao_again)).setVisibility(View.GONE);
        }else{
            ((TextView)d.findViewById(R.id.title)).setText("淘号成功");
            ((TextView)d.findViewById(R.id.tao_again)).setVisibility(View.VISIBLE);
        }
        d.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.copyToClipboard(ctx,cdkey);
            }
        });
        // The listener is attached even when tao_again is hidden, so the dialog only needs to show
        // the button to make it work.
        d.findViewById(R.id.tao_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                taoCard(position, card_id);
            }
        });
        d.show();
    }
}
