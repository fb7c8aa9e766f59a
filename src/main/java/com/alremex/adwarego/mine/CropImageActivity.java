/*
 * Lets the user frame a picture's centred square and save it. start opens the screen for a result,
 * onCreate decodes a sampled-down bitmap into the shared field, CropView previews it, and the OK
 * branch of onClick has saveCrop cut and write the square. The preview frame and the saved square
 * are each worked out from that one bitmap by the same centred-square rule, so the two must change
 * together or the preview stops matching the file.
 */
package com.alremex.adwarego.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.tools.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像: shows the picture with the largest centred square framed. "确定" saves that square
 * (at most 600 px) as a JPEG in the cache dir and returns its path in "crop_image"; "取消"
 * returns nothing.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * decode keeps the decoded short side at least this large, and saveCrop scales any larger
     * square down to exactly this side. A smaller square is saved at its own size.
     */
    private static final int MAX_SIZE = 600;
    private Bitmap bitmap;

    /**
     * The caller gets the saved path under "crop_image" with this requestCode. Cancelling leaves
     * the default RESULT_CANCELED.
     */
    public static void start(Activity activity, String path, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CropImageActivity.class).putExtra("path", path), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // An unreadable file gives null, and the screen closes before any listener is set, so
        // onClick and CropView never see a null bitmap.
        bitmap = decode(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            T.showShort(this, "图片加载失败");
            finish();
            return;
        }
        FrameLayout layout_crop = (FrameLayout) findViewById(R.id.layout_crop);
        layout_crop.addView(new CropView(this, bitmap));
        findViewById(R.id.txt_crop_cancel).setOnClickListener(this);
        findViewById(R.id.txt_crop_ok).setOnClickListener(this);
    }

    /**
     * Decodes the file sampled down by powers of two while its short side stays at least
     * MAX_SIZE. Null when the file cannot be read as an image.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: for 3000×2000 the short side is 2000. 2000/2 = 1000 ≥ 600 gives sample 2, then
        // 2000/4 = 500 < 600 stops, so the decode is about 1500×1000. If the bounds are unknown
        // (-1), the loop never runs.
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        while (shortSide / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The framed square: the largest one centred on the bitmap, scaled to at most MAX_SIZE.
     */
    private File saveCrop() throws IOException {
        // Example: 1500×1000 gives side 1000 at x offset 250, y 0, then it is scaled to 600×600.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        if (side > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        // The timestamp gives each save its own cache file.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even if compress throws. An IOException from opening or closing
        // reaches onClick, which keeps the screen open and shows 图片保存失败.
        try {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_crop_cancel:
                finish();
                break;
            case R.id.txt_crop_ok:
                try {
                    File file = saveCrop();
                    setResult(RESULT_OK, new Intent().putExtra("crop_image", file.getAbsolutePath()));
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    T.showShort(this, "图片保存失败");
                }
                break;
        }
    }

    /**
     * Draws the bitmap fitted and centred, dims everything outside the centred square and
     * outlines that square.
     */
    private static class CropView extends View {
        private final Bitmap bitmap;
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF imageRect = new RectF();
        private final RectF frameRect = new RectF();
        private final Path shade = new Path();

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            shadePaint.setColor(0x99000000);
            framePaint.setColor(0xFFFFFFFF);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fit-centre: the smaller ratio keeps the whole bitmap inside the view. Example: a
            // 1080×1600 view and a 1500×1000 bitmap give scale min(0.72, 1.6) = 0.72, an image of
            // 1080×720, and imageRect top (1600 - 720)/2 = 440.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

            // The scale is uniform, so this is the saved square at screen size (720 in the
            // example).
            float side = Math.min(w, h);
            frameRect.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
            // The image with the square cut out (even-odd fill) is dimmed.
            shade.reset();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(imageRect, Path.Direction.CW);
            shade.addRect(frameRect, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            // Drawn after the shade, so the outline is not dimmed.
            canvas.drawRect(frameRect, framePaint);
        }
    }
}
