/*
 * Lets the user pick a cover frame from the video passed as the "path" extra and returns that
 * frame as a saved image. getVideoThumbnail samples frames on a pool thread; it stores each one in
 * bitmaps and adds it to the on-screen strip through addImgView. Touches on the strip go through a
 * GestureDetector to seekTo, which slides the preview box along the strip and shows the frame
 * under it. onWindowFocusChanged must first measure the preview and build the slot boundaries that
 * seekTo reads. Confirming saves the chosen frame and finishes with its path as the result.
 */
package com.alremex.adwarego.widget.selectvideothumbnail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.dialog.LoadingDialog;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.DensityUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.VideoUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectThumbnailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView imageviewPreview;
    private ImageView ivw_to2;
    private RelativeLayout.LayoutParams lp;
    /**
     * Sampled frames in time order; index i pairs with slot boundary arrayWidth[i].
     */
    private List<Bitmap> bitmaps;
    private static LinearLayout linearLayout;
    private static Context context;
    /**
     * Number of frames sampled, thumbnails in the strip and slots the preview can land in.
     */
    private final int size = 20;
    /**
     * Last frame shown by seekTo; this is what the confirm button saves.
     */
    Bitmap selectedBitmap = null;
    LoadingDialog loadingDialog = LoadingDialog.newInstance("正在加载...");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_thumb);
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_arrow);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("选择封面");

        linearLayout = (LinearLayout) findViewById(R.id.ll);
        context = this;
        rl_l = (RelativeLayout) findViewById(R.id.rl_l);
        imageviewPreview = (ImageView) findViewById(R.id.ivw_to);
        ivw_to2 = (ImageView) findViewById(R.id.ivw_to2);

        String videopath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(videopath)) {
            T.showShort(this, "未选择视频");
            finish();
        } else {
            Uri videoUri = Uri.parse(videopath);
            bitmaps = new ArrayList<>();
            getVideoThumbnail(videoUri);

            rl_l.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mGestureDetector != null) {
                        return mGestureDetector.onTouchEvent(event);
                    }
                    return false;
                }
            });

            lp = (RelativeLayout.LayoutParams) imageviewPreview.getLayoutParams();
            mGestureDetector = new GestureDetector(this, new CoverGestureListener());

            wWidth = getWindowManager().getDefaultDisplay().getWidth();
            // The preview box is one strip cell wide, the same width addImgView gives each
            // thumbnail.
            lp.width = wWidth / size;
            imageviewPreview.setLayoutParams(lp);
        }
    }

    private GestureDetector mGestureDetector;
    /**
     * wWidth is the screen width; after focus, iWidth becomes the preview's travel range and
     * tWidth the width of one slot.
     */
    private int wWidth, iWidth, tWidth;
    /**
     * Right edge of each slot: arrayWidth[i] = tWidth * (i + 1).
     */
    private int[] arrayWidth;
    private RelativeLayout rl_l;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        iWidth = imageviewPreview.getWidth();

        // Range the preview's left edge may move in
        iWidth = wWidth - iWidth;
        // Example: a 1080 px screen and a 54 px preview give iWidth 1026 and tWidth 51, so the
        // boundaries are 51, 102, …, 1020.
        tWidth = iWidth / size;
        arrayWidth = new int[size];
        for (int i = 0; i < size; i++) {
            arrayWidth[i] = tWidth + tWidth * i;
        }
        // Runs on every focus change, so each time the preview snaps back to the left end and
        // shows the first frame.
        seekTo(0);
        super.onWindowFocusChanged(hasFocus);
    }

    private class CoverGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            seekTo(e.getX());
            // Returning true makes the touch listener consume ACTION_DOWN, so the view keeps
            // receiving the move events that drive onScroll.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x = e2.getX();
            seekTo(x);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private void seekTo(float x) {
        // Centres the preview on the touch and clamps it to [0, iWidth]. Example: x = 300 with a
        // 54 px preview gives left 273, and the first boundary at or above that is 306, so frame 5
        // is chosen.
        float left = x - imageviewPreview.getWidth() / 2;
        if (left < 0) {
            left = 0;
        }
        if (left > iWidth) {
            left = iWidth;
        }
        lp.leftMargin = (int) left;
        for (int i = 0; i < arrayWidth.length; i++) {
            // If left is past the last boundary (1026 > 1020 in the example), nothing matches and
            // the previous frame stays. Slots whose frame has not loaded yet are skipped.
            if (arrayWidth[i] >= left) {
                if (i < bitmaps.size()) {
                    imageviewPreview.setImageBitmap(bitmaps.get(i));
                    ivw_to2.setImageBitmap(bitmaps.get(i));
                    selectedBitmap = bitmaps.get(i);
                    break;
                }
            }
        }
        imageviewPreview.setLayoutParams(lp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // With no frame selected yet, the tap does nothing and the screen stays open.
                if (selectedBitmap != null) {
                    String imagePath = VideoUtil.saveBitmap(selectedBitmap, "thumbnail");
                    Intent intent = new Intent();
                    intent.putExtra("path", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.bar_left:
                finish();
                break;
        }
    }

    public void getVideoThumbnail(final Uri videoUri) {
        loadingDialog.show(getSupportFragmentManager(), "loading");
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(context, videoUri);
                    String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration is in milliseconds, and the last second is left out. Example: 21000
                    // ms gives a 1000 ms step, so frames are taken at 1 s, 2 s, …, 20 s. The step
                    // is multiplied by 1000 because getFrameAtTime takes microseconds.
                    float duration_F = (Float.valueOf(duration) - 1000) / size;
                    for (int i = 1; i <= size; i++) {
                        Bitmap bitmap = media.getFrameAtTime((long) (i * duration_F * 1000), MediaMetadataRetriever.OPTION_CLOSEST);
                        bitmaps.add(bitmap);
                        addImgView(bitmap);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike, so the dialog always closes and the
                    // retriever is always released.
                    loadingDialog.dismiss();
                    try {
                        media.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void addImgView(final Bitmap bitmap) {
        // Posted to the UI thread because this is called from the pool thread, and views may only
        // be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(VideoSelectThumbnailActivity.context);
                // This lp is a local, not the preview's lp field. Width wWidth / size lets the
                // sampled thumbnails fill the strip exactly; height is 30 dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wWidth / size,
                        DensityUtil.dip2px(MyApplication.getContext(), 30));
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageBitmap(bitmap);
                linearLayout.addView(imageView);
            }
        });
    }
}
