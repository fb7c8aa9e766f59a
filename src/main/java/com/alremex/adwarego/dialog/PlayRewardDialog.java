/*
 * Shows a tipping dialog where the user picks one of six fixed amounts and confirms. Tapping a
 * tile marks it selected and stores its index in type. The confirm button turns that index into an
 * amount string and passes it to the listener's onOrder. Payment starts only when a caller passes
 * an order string to startAlipay. The result callbacks are posted to the main thread, reported
 * through OnRewardListener, and followed by dismissal. The back key is consumed, and show and
 * dismiss are skipped once the owning activity is missing or finishing.
 */
package com.alremex.adwarego.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.widget.RoundImageView;
import com.alipay.sdk.pay.AlipayUtil;

/**
 * 打赏
 */

public class PlayRewardDialog extends Dialog {

    private Activity act;

    private String headUrl;
    private OnRewardListener onRewardListener;
    /**
     * Bound to the main looper, so payment results reach the listener and dismiss on the UI thread
     * whichever thread AlipayUtil calls back on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The six amount tiles, which selectRb and getOrder treat as indexes 0 to 5 in this order.
     */
    private LinearLayout layout_rb_5,layout_rb_20,layout_rb_50,layout_rb_80,layout_rb_100,layout_rb_200;

    private AlipayUtil alipayUtil;

    public static PlayRewardDialog newInstance(Activity act){
        return new PlayRewardDialog(act, R.style.MyDialogStyleBottom);
    }

    /**
     * Construction builds the whole view, including the payment helper, so startAlipay can be
     * called as soon as this returns.
     */
    public PlayRewardDialog(Activity act, int theme){
        super(act, theme);
        setOwnerActivity(act);
        this.act = act;
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_play_reward, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(this,layout);
        setContentView(layout);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    private void initView(Dialog dialog, View v) {
        // A transparent window background leaves only the layout's own drawing visible, instead of
        // the theme background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        if(title!=null)
            title.setText("打赏");
        initView(v);
        // Consuming every back key event keeps the dialog open until the exit image is tapped or
        // payment finishes.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    @Override
    public void show() {
        if(isActLive()){
            super.show();
        }
    }

    public boolean isActLive(){
        if(act!=null&&!act.isFinishing()){
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if(isActLive()){
            if(isShowing())
                super.dismiss();
        }
    }

    /**
     * Binds all tiles to one shared listener and creates the payment helper. It preselects the
     * first tile so type starts at 0 and confirm always has an amount. headUrl is still null
     * during construction, so setInfo loads the head image again later.
     */
    private void initView(View v) {
        RoundImageView img_head = (RoundImageView) v.findViewById(R.id.img_head);

        layout_rb_5 = v.findViewById(R.id.layout_rb_5);
        layout_rb_20 = v.findViewById(R.id.layout_rb_20);
        layout_rb_50 = v.findViewById(R.id.layout_rb_50);
        layout_rb_80 = v.findViewById(R.id.layout_rb_80);
        layout_rb_100 = v.findViewById(R.id.layout_rb_100);
        layout_rb_200 = v.findViewById(R.id.layout_rb_200);

        layout_rb_5.setOnClickListener(radioListener);
        layout_rb_20.setOnClickListener(radioListener);
        layout_rb_50.setOnClickListener(radioListener);
        layout_rb_80.setOnClickListener(radioListener);
        layout_rb_100.setOnClickListener(radioListener);
        layout_rb_200.setOnClickListener(radioListener);

        alipayUtil = new AlipayUtil(act);

        v.findViewById(R.id.img_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView btn_sure = (TextView)  v.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads type when tapped, so it uses whichever tile was selected last.
                getOrder(type);
            }
        });

        selectRb(0);

        ImageUtil.loadImageHead(img_head,headUrl);
    }

    /**
     * Maps the tile index to its amount string, for example index 3 gives "80". Any index outside
     * 0 to 5 falls back to "5", and nothing is sent without a listener.
     */
    private void getOrder(int type){
        if(onRewardListener!=null){
            switch (type){
                case 0:
                    onRewardListener.onOrder("5");
                    break;
                case 1:
                    onRewardListener.onOrder("20");
                    break;
                case 2:
                    onRewardListener.onOrder("50");
                    break;
                case 3:
                    onRewardListener.onOrder("80");
                    break;
                case 4:
                    onRewardListener.onOrder("100");
                    break;
                case 5:
                    onRewardListener.onOrder("200");
                    break;
                default:
                    onRewardListener.onOrder("5");
                    break;
            }
        }
    }

    /**
     * Stores the URL and reloads the head image into the already inflated view, so it works after
     * construction.
     */
    public void setInfo(String headUrl) {
        this.headUrl = headUrl;
        ImageUtil.loadImageHead((RoundImageView) findViewById(R.id.img_head), headUrl);
    }

    /**
     * Maps the tapped tile's view id to its index. Any id not listed leaves the selection
     * unchanged.
     */
    View.OnClickListener radioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_rb_5:
                    selectRb(0);
                    break;
                case R.id.layout_rb_20:
                    selectRb(1);
                    break;
                case R.id.layout_rb_50:
                    selectRb(2);
                    break;
                case R.id.layout_rb_80:
                    selectRb(3);
                    break;
                case R.id.layout_rb_100:
                    selectRb(4);
                    break;
                case R.id.layout_rb_200:
                    selectRb(5);
                    break;
            }
        }
    };

    /**
     * The selected amount index, from 0 to 5. Only selectRb writes it, and the confirm button
     * reads it.
     */
    int type;
    /**
     * Marks only the tile matching the index and clears the rest, so the tiles act as a
     * single-choice group. For example, selectRb(2) leaves only the 50 tile selected.
     */
    private void selectRb(int type){
        this.type = type;
        layout_rb_5.setSelected(type==0);
        layout_rb_20.setSelected(type==1);
        layout_rb_50.setSelected(type==2);
        layout_rb_80.setSelected(type==3);
        layout_rb_100.setSelected(type==4);
        layout_rb_200.setSelected(type==5);
    }

    /**
     * Hands the order string to AlipayUtil.payV2. Both outcomes are posted to the main-thread
     * handler, notify the listener if one is set, and then close the dialog.
     */
    public void startAlipay(String orderInfo) {
        alipayUtil.payV2(orderInfo, new AlipayUtil.OnAlipayListener() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(onRewardListener!=null)
                            onRewardListener.onSuccess();
                        // Dismissing after the listener runs lets it react while the dialog is
                        // open. The dismiss is skipped if the activity is finishing.
                        dismiss();
                    }
                });
            }

            @Override
            public void onFiled() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(onRewardListener!=null)
                            onRewardListener.onFiled();

                        // A failed payment also closes the dialog, so a retry needs the dialog to
                        // be shown again.
                        dismiss();
                    }
                });
            }
        });
    }

    public void setOnRewardListener(OnRewardListener onRewardListener) {
        this.onRewardListener = onRewardListener;
    }

    /**
     * onOrder receives the chosen amount as a string such as "20". onSuccess and onFiled report
     * the result of startAlipay.
     */
    public interface OnRewardListener{
        void onSuccess();
        void onFiled();
        void onOrder(String amount);
    }
}
