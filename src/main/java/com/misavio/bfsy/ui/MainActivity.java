/*
 * Main screen that hosts four tabs as fragments in one FrameLayout. Tabs are switched by hiding
 * every created fragment and then showing, or lazily adding, the chosen one in a single
 * transaction. The radio buttons drive setTabSelection, which also keeps the group's checked
 * button in step. On creation, clipboard text marked with ## opens a search screen. The trade
 * fragment is held in a static field so that activity results can reach its sale and my members,
 * and back exits the process on a second press within two seconds.
 */
package com.misavio.bfsy.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misavio.bfsy.R;
import com.misavio.bfsy.fmt.GroupFragment;
import com.misavio.bfsy.fmt.MyCountFragment;
import com.misavio.bfsy.fmt.NewOneFragment;
import com.misavio.bfsy.fmt.TradeFragment;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.UmengUtil;
import com.zhihu.matisse.Matisse;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    //基础布局控件
    public FrameLayout viewgroup;
    //碎片管理
    private FragmentManager fragmentManager = null;

    private RadioGroup radioGroup;
    private RadioButton radioHome;
    private RadioButton radioGroupBuy;
    private RadioButton radioTrade;
    private RadioButton radioMine;

    //各个布局
    NewOneFragment newOneFragment;

    GroupFragment groupFragment;

    /**
     * Static, so it outlives this activity; initView resets it and rebinds it to a restored
     * TradeFragment if one exists.
     */
    public static TradeFragment cFmt;

    MyCountFragment myCountFragment;

    /**
     * Time of the last back press that showed the exit hint; 0 until then.
     */
    long existTime = 0;
    private List<Uri> mSelected;
    public UmengUtil umengUtil;
    private MainActivity instance;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        instance = this;
        umengUtil = new UmengUtil();
        initView();
        jumpDetail();
    }

    /**
     * Reads only the first clipboard item. Text containing ## opens GameNumActivity as a search
     * with every ## removed, e.g. ##abc## searches for abc. The clipboard is then replaced with
     * empty text so the same content does not trigger the search again.
     */
    public void jumpDetail() {
        ClipboardManager manager = (ClipboardManager) this.getSystemService(this.CLIPBOARD_SERVICE);
        if (manager != null) {
            ClipData clipData = manager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item clip = clipData.getItemAt(0);
                // clipboard items holding a URI or intent carry no text
                CharSequence text = clip.getText();
                String value = text == null ? null : text.toString();
                if (value != null && value.contains("##")) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 4);
                    intent.putExtra("name", value.replace("##", ""));
                    intent.putExtra("title", "搜索结果");
                    intent.putExtra("search_type", "normal");
                    intent.setClass(instance, GameNumActivity.class);
                    startActivity(intent);
                    manager.setPrimaryClip(ClipData.newPlainText(null, ""));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*********************************以下是Home的初始信息  Start*****************************************/
    private void initView() {
        viewgroup = (FrameLayout) findViewById(R.id.viewgroup);
        fragmentManager = getSupportFragmentManager();
        // The static trade fragment may belong to an earlier instance of this activity; use the
        // one restored into this manager, if any.
        cFmt = null;
        // If several TradeFragments were restored, the last one in the list wins.
        List<Fragment> restored = fragmentManager.getFragments();
        if (restored != null) {
            for (Fragment f : restored) {
                if (f instanceof TradeFragment) {
                    cFmt = (TradeFragment) f;
                }
            }
        }
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        radioHome = (RadioButton) findViewById(R.id.rb01);
        radioGroupBuy = (RadioButton) findViewById(R.id.rb02);
        radioTrade = (RadioButton) findViewById(R.id.rb03);
        radioMine = (RadioButton) findViewById(R.id.rb04);
        radioHome.setOnClickListener(this);
        radioGroupBuy.setOnClickListener(this);
        radioTrade.setOnClickListener(this);
        radioMine.setOnClickListener(this);
        radioHome.setText("首页");
        radioGroupBuy.setText("拼团");
        radioTrade.setText("交易");
        radioMine.setText("我的");
        // Selects the home tab at start, which creates its fragment.
        setTabSelection(0, null, null);
    }

    /**
     * Hides every created tab and shows or adds the chosen one in one transaction, so one tab
     * fragment is visible for indexes 0 to 3. Any other index hides all of them and checks no
     * button. commitAllowingStateLoss lets this run even after state has been saved, though such a
     * change is then not restored. from and title are not used here.
     */
    public void setTabSelection(int index, String from, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        showFragments(index, transaction, from, title);
        // Each switch goes on the back stack. onBackPressed does not call super, so the back key
        // does not pop these entries.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (newOneFragment != null) {
            transaction.hide(newOneFragment);
        }
        if (groupFragment != null) {
            transaction.hide(groupFragment);
        }
        if (cFmt != null) {
            transaction.hide(cFmt);
        }
        if (myCountFragment != null) {
            transaction.hide(myCountFragment);
        }
    }

    /**
     * Each tab's fragment is created and added on its first selection and only shown afterwards,
     * so its state persists across switches. Checking the radio button keeps the group in step
     * when a tab is chosen from code.
     */
    public void showFragments(int index, FragmentTransaction transaction, String from, String title) {
        switch (index) {
            case 0:
                if (newOneFragment == null) {
                    newOneFragment = new NewOneFragment();
                    transaction.add(R.id.viewgroup, newOneFragment);
                } else {
                    transaction.show(newOneFragment);
                }
                radioGroup.check(R.id.rb01);
                break;
            case 1:
                if (groupFragment == null) {
                    groupFragment = new GroupFragment();
                    transaction.add(R.id.viewgroup, groupFragment);
                } else {
                    transaction.show(groupFragment);
                }
                radioGroup.check(R.id.rb02);
                break;
            case 2:
                if (cFmt == null) {
                    cFmt = new TradeFragment();
                    transaction.add(R.id.viewgroup, cFmt);
                } else {
                    transaction.show(cFmt);
                }
                radioGroup.check(R.id.rb03);
                break;
            case 3:
                if (myCountFragment == null) {
                    myCountFragment = new MyCountFragment();
                    transaction.add(R.id.viewgroup, myCountFragment);
                } else {
                    transaction.show(myCountFragment);
                }
                radioGroup.check(R.id.rb04);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb01:
                setTabSelection(0, null, null);
                break;
            case R.id.rb02:
                setTabSelection(1, null, null);
                break;
            case R.id.rb03:
                setTabSelection(2, null, null);
                break;
            case R.id.rb04:
                setTabSelection(3, null, null);
                break;
            default:
                break;

        }
    }
    /*********************************以下是Home的初始信息  End*****************************************/

    //按两次退出
    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the hint and stores 10000. Another press at 11500 ms,
        // 1500 ms later, exits, while one at 12500 ms shows the hint again.
        if (System.currentTimeMillis() - existTime > 2000) {
            com.misavio.bfsy.utils.T.toast("再按一次退出！");
            existTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked for request 101; when it is granted, sharing is started
        // through umengUtil.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                umengUtil.Share(instance);
            } else {
                L.i("无读写权限");
                com.misavio.bfsy.utils.T.toast("无读写权限");
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches dereference cFmt, so they expect the trade tab to have been created or
        // restored first. Request 998 with RESULT_OK passes the URIs picked in Matisse to the
        // trade fragment's sale member, and request 500 with result code 100 calls setMoney on its
        // my member.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            //图片添加
            mSelected = Matisse.obtainResult(data);
            cFmt.sale.setImage(mSelected);
        } else if (requestCode == 500 && resultCode == 100) {
            cFmt.my.setMoney();
        }
    }

}
