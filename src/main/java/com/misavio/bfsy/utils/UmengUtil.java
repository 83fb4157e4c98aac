/*
 * Builds a bottom share panel that sends a web-link card to QQ, Qzone, WeChat, WeChat Moments or
 * Weibo through the Umeng social SDK. Callers first store the link, title, text, thumbnail and
 * optional listener with a setShareParams overload, then call Share(Activity) to inflate and show
 * the popup. Each platform row dismisses the popup, calls Share(Activity, SHARE_MEDIA) and records
 * a statistics event. That method resolves keyword text, whitens and shrinks the thumbnail, and
 * starts the share. The host activity must pass its results to onActivityResult.
 */
package com.misavio.bfsy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.misavio.bfsy.App;
import com.misavio.bfsy.R;

import java.io.ByteArrayOutputStream;

/**
 * Share settings live in instance fields and persist between shares until a later setShareParams
 * call replaces them.
 */
public class UmengUtil {
    private Dialog dialogShare;
    private Bitmap umeng_bmp = null;
    /**
     * The default link carries App.Agent as a query parameter, read when the instance is created.
     */
    private String targetUrl = "http://share.example/?agent_id=" + App.Agent;
    private String title = "星河乐园";
    /**
     * This field holds either literal text or one of the keywords game, card, news, act or app,
     * which Share swaps for the matching canned message below.
     */
    private String text = "福利！福利！！福利来啦！！！点击查看详情";
    private String text_app = "刚在《星河乐园》领取了这款礼包,太棒了！想要么？点我！点我！！点我！！！";
    private String text_game = "我迷上了这款游戏,小伙伴，一起来玩！点我！点我！！点我！！！";
    private String text_card = "刚在《星河乐园》领取了这款礼包,太棒了！想要么？点我！点我！！点我！！！";
    private String text_news = "这新闻够劲爆，更多游戏相关资讯！点我！点我！！点我！！！";
    private String text_act = "福利！福利！！福利来啦！！！点击查看详情";

    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        // Passes the result of screens the share SDK opened back to it, so the share outcome can
        // reach the listener.
        UMShareAPI.get(ctx).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置分享参数
     *
     * @param Url         跳转的网页链接
     * @param title       分享的标题
     * @param text        分享的的文字内容
     * @param umeng_logo  分享的logo
     */
    public UmengUtil setShareParams(Activity ctx, String Url, String title,
                               String text, Bitmap umeng_logo) {
        // A null or empty title keeps the current value, whether that is the default or one set
        // earlier.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        // Only absolute http or https links replace the target; null, relative or other-scheme
        // values keep the previous link.
        if (Url != null && (Url.startsWith("http://") || Url.startsWith("https://"))) {
            this.targetUrl = Url;
        }
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
        }
        // The bitmap is assigned even when null, and a null bitmap makes Share fall back to the
        // bundled share icon.
        this.umeng_bmp = umeng_logo;
        // Returning this allows chaining, as in setShareParams(ctx, url, title, text,
        // bmp).Share(ctx).
        return this;
    }

    /**
     * 设置分享参数
     * @param Url
     * @param title
     * @param text
     * @param umeng_logo
     * @param umShareListener
     */
    public UmengUtil setShareParams(Activity ctx, String Url, String title,
                               String text, Bitmap umeng_logo , UMShareListener umShareListener) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        // Same filtering as the five-argument overload; only the listener assignment is added.
        if (Url != null && (Url.startsWith("http://") || Url.startsWith("https://"))) {
            this.targetUrl = Url;
        }
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
        }
        this.umeng_bmp = umeng_logo;
        // A null listener is stored as well, and Share then creates the default toast listener on
        // its first run.
        this.umShareListener = umShareListener;
        return this;
    }

    /**
     * 设置分享参数，标题为默认
     *
     * @param Url         跳转的网页链接
     * @param text        分享的的文字内容
     * @param umeng_logo  分享的logo
     */
    public UmengUtil setShareParams(Activity ctx, String Url, String text,
                               Bitmap umeng_logo) {
        // The null title keeps the existing title.
        return setShareParams(ctx, Url, null, text, umeng_logo);
    }

    /**
     * 设置分享参数，标题，内容为默认
     *
     * @param umeng_logo  分享的logo
     */
    public UmengUtil setShareParams(Activity ctx, Bitmap umeng_logo) {
        // Null link and text keep the values already held by the fields.
        return setShareParams(ctx, null, null, null, umeng_logo);
    }

    /**
     * 全部使用默认值
     */
    public UmengUtil setShareParams(Activity ctx) {
        return setShareParams(ctx, null, null, null, null);
    }

    public void Share(Activity ctx) {
        System.out.println("打开分享面板");
        // Inflated with a null root, so the popup's own width and height below decide the layout
        // size.
        View view = ctx.getLayoutInflater().inflate(R.layout.mydialog, null, false);

        // Full width and wrapped height, with the last argument making the popup focusable; the
        // field is replaced each time the panel opens.
        dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dialog.setAnimationStyle(R.style.shareAnimationStyle);
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the root view itself closes the popup and clears the field;
                // returning false leaves the event unconsumed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                return false;
            }
        });

        // Row listeners are attached before the popup is shown, so every row responds from its
        // first frame.
        initUI(ctx, view);

        // 显示控件
        dialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shared by Share(Activity), the touch listener and every click handler; it is null before the
     * first Share(Activity) and after a root-view touch.
     */
    public PopupWindow dialog;

    /**
     * 初始化控件
     */
    private void initUI(final Activity ctx, View view) {
        // QQ
        setOnClick(ctx, view.findViewById(R.id.ll_qq), SHARE_MEDIA.QQ);
        // qq空间
        setOnClick(ctx, view.findViewById(R.id.ll_qzon), SHARE_MEDIA.QZONE);
        // 微信
        setOnClick(ctx, view.findViewById(R.id.ll_wx), SHARE_MEDIA.WEIXIN);
        // 微信圈
        setOnClick(ctx, view.findViewById(R.id.ll_wxcircle), SHARE_MEDIA.WEIXIN_CIRCLE);
        //微博
        setOnClick(ctx, view.findViewById(R.id.ll_sina), SHARE_MEDIA.SINA);
        // 取消按钮
        setOnClick(ctx, view.findViewById(R.id.tv_dismiss), null);
        // A view keeps only one click listener, so this one replaces the setOnClick handler set
        // just above and the cancel row only closes the panel.
        view.findViewById(R.id.tv_dismiss).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

        // 复制URL
        view.findViewById(R.id.ll_copyurl).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View arg0) {
                        // Copies whatever link is current at click time, including one set by a
                        // later setShareParams call.
                        T.copyToClipboard(ctx, targetUrl);
                        dialog.dismiss();
                    }
                });
    }

    private void setOnClick(final Activity ctx, View view,
                            final SHARE_MEDIA share_media) {
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The panel closes before the share starts, so platform screens open over the
                // activity rather than the popup.
                dialog.dismiss();
                Share(ctx, share_media);
                // Each platform records its own event name under the same first argument; any
                // other value records nothing.
                if (share_media == SHARE_MEDIA.QQ) {
                    T.Statistics("14", "to_qq_contact", "");
                } else if (share_media == SHARE_MEDIA.QZONE) {
                    T.Statistics("14", "to_qq_zone", "");
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    T.Statistics("14", "to_wechat_contact", "");
                } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    T.Statistics("14", "to_wechat_moments", "");
                } else if (share_media == SHARE_MEDIA.SINA) {
                    T.Statistics("14", "to_sina_weibo", "");
                }
            }
        });
    }

    /**
     * Stays null until a setShareParams overload sets it or the first share creates the default
     * listener.
     */
    private UMShareListener umShareListener;

    /**
     * 调用友盟分享
     *
     * @param ctx
     * @param share_media
     */
    public void Share(final Activity ctx, SHARE_MEDIA share_media) {

        // 获取分享时传入的文字内容
        if (text.equalsIgnoreCase("game")) {// 是游戏
            // Each canned message is written back into text, so the keyword is gone after the
            // first share and later shares reuse the message as literal text.
            text = text_game;
        } else if (text.equalsIgnoreCase("card")) {// 是礼包
            text = text_card;
        } else if (text.equalsIgnoreCase("news")) {// 是新闻
            text = text_news;
        } else if (text.equalsIgnoreCase("act")) {// 是活动
            text = text_act;
        } else if (text.equalsIgnoreCase("app")) {// 是应用
            text = text_app;
        }

        // 分享时传入的图片，若不等于空，则使用传入的图片，否则使用默认分享图标
        Bitmap bitmap = (umeng_bmp == null ? BitmapFactory.decodeResource(
                ctx.getResources(), R.drawable.ic_icon_share) : umeng_bmp);
        // JPEG, which imageZoom produces, stores no alpha, so transparent areas are flattened onto
        // white first.
        Bitmap bitmapChangeColor = changeColor(bitmap);

        // The thumbnail is shrunk until its JPEG encoding is at most about 18 KB.
        UMImage image = new UMImage(ctx, imageZoom(bitmapChangeColor)); // bitmap文件，此处使用背景为白色的LOGO，
        // 网页
        UMWeb web = new UMWeb(targetUrl);
        // 网页的标题
        web.setTitle(title);
        // 网页的图标,bitmap文件
        web.setThumb(image);
        // 网页的描述
        web.setDescription(text);

        // Created only once and then reused for every later share from this instance.
        if (umShareListener == null){
            umShareListener = new MyUMShareListener();
        }
        // Targets a single platform with the web card and reports start, success, failure or
        // cancel to the listener.
        ShareAction shareAction = new ShareAction(ctx)
                // 分享的方式以及类型
                .setPlatform(share_media)
                // 分享的网页
                .withMedia(web)
                // 分享回调
                .setCallback(umShareListener);
        try {
            // Any exception from the SDK is caught and logged with the platform name, so the
            // caller never sees it.
            shareAction.share();
        } catch (Exception e) {
            L.i("分享失败:" + share_media.name() + "不存在");
        }
        // The same popup may already have been dismissed by the click handler (none: MyDialog's rows).
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Default listener that logs the start and shows a toast for success, failure or cancel.
     */
    private class MyUMShareListener implements UMShareListener {

        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            L.i("开始分享");
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            T.toast("分享成功！");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            T.toast("分享失败！");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            T.toast("返回");
        }
    }

    /**
     * 将素材背景转换成白色
     *
     * @param src
     * @return
     */
    private Bitmap changeColor(Bitmap src) {

        // A null source is returned unchanged.
        if (src == null){
            return null;
        }
        // One int per pixel, filled row by row, which matches the layout that createBitmap(int[],
        // w, h, config) reads.
        int w = src.getWidth();
        int h = src.getHeight();
        int[] newColor = new int[w * h];
        int count = 0;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // getPixel takes x then y, so j is the column and i the row.
                int color = src.getPixel(j, i);
                int numm = getMixtureWhite(color);
                newColor[count] =numm;
                count++;
            }
        }

        // Every pixel comes from Color.rgb, so the new bitmap is fully opaque.
        Bitmap scaleBitmap = Bitmap.createBitmap(newColor, w, h,
                Bitmap.Config.ARGB_8888);
        return scaleBitmap;
    }

    //将图片透明度部分转成白色
    private int getMixtureWhite(int color) {
        // Each channel is blended with white in proportion to the pixel's transparency.
        int alpha = Color.alpha(color);//透明
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = getSingleMixtureWhite(red, alpha);
        green = getSingleMixtureWhite(green, alpha);
        blue = getSingleMixtureWhite(blue, alpha);

        // Color.rgb sets alpha to 255, dropping the original transparency.
        return Color.rgb(red, green, blue);
    }

    private int getSingleMixtureWhite(int colorValue, int alpha) {
        int newColorValue = 0;
        // Example: channel 0 with alpha 128 gives 0*128/255 + 255 - 128 = 127; alpha 0 gives 255
        // (white); alpha 255 keeps the original value.
        newColorValue = colorValue * alpha / 255 + 255 - alpha;
        // Keeps the result within the 0 to 255 channel range.
        if (newColorValue > 255) {
            newColorValue = 255;
        }
        return newColorValue;
    }

    //图片压缩
    private Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间   单位：KB
        double maxSize = 18.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at full JPEG quality only to measure the size; the returned bitmap is either the
        // original or a scaled copy. The size is counted in whole kilobytes, because integer
        // division drops the remainder.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        // Example: a 300x300 image that encodes to 40 KB gives 40/18 ≈ 2.22, whose square root is
        // about 1.49, so it is scaled to about 201x201 and its area falls by roughly the same 2.22
        // factor.
        return bitMap;
    }

    /**
     * Scales the whole bitmap to the requested size by computing separate x and y factors; for
     * example, 201 / 300 gives about 0.67 on each axis.
     */
    public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The full source rectangle is drawn through the scaling matrix, and the final true turns
        // on filtering for smoother downscaling.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }
}
