/*
 * Drives the danmaku layer of a video player through a DanmakuContract.View. The constructor
 * builds one DanmakuContext with style, speed, line and overlap settings. start must then be
 * called: it stores the view's IDanmakuView and then fetches the server list. That list is turned
 * into a JSON array, parsed by AcFunDanmakuParser and prepared on the view, which gets
 * loadDanmakuEnd when ready. addDanmaku shows a new danmaku locally at once and then posts it,
 * while startDanmaku, pauseDanmaku and resumeDanmaku go straight to the view.
 */
package com.alremex.adwarego.video;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.entity.VideoDanmaku;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.AcFunDanmakuParser;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.util.IOUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuPresenter implements DanmakuContract.Presenter {
    private String videoId;
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    private IDanmakuView mDanmakuView;
    private DanmakuContract.View view;

    public DanmakuPresenter(DanmakuContract.View view, String videoId) {
        this.videoId = videoId;
        this.view = view;
        // Only scrolling and top-fixed types get overlap prevention, and only scrolling gets a
        // line limit; other types are in neither map.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5);// 滚动弹幕最大显示5行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        mContext = DanmakuContext.create();
        // mCacheStufferAdapter is set by a field initializer, which runs before the constructor
        // body, so it is not null when passed here.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(40);
    }

    @Override
    public void start() {
        // Must run before any danmaku work, because setDanmaku and addDanmaku both return early
        // while mDanmakuView is null.
        mDanmakuView = view.getDanmakuView();
        getDanmakuList(videoId);
    }


    @Override
    public void startDanmaku() {
        view.startDanmaku();
    }

    @Override
    public void pauseDanmaku() {
        view.pauseDanmaku();
    }

    @Override
    public void resumeDanmaku() {
        view.resumeDanmaku();
    }

    @Override
    public void addDanmaku(String text, int textSize, int textColor, int type, boolean islive) {
        // When no danmaku is created or no view is stored yet, nothing is shown and nothing is
        // posted.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(type);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = islive;
        // Timed 1200 ms past the current play position, so at 10000 ms it is set for 11200 ms.
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        // The screen density, so a danmaku can be sent before or without the list. Example:
        // density 2.0 and textSize 25 give 25 * 1.4 = 35.
        danmaku.textSize = textSize * (MyApplication.getContext().getResources().getDisplayMetrics().density - 0.6f);
        danmaku.textColor = VideoHelp.getColorByInt(textColor);
        danmaku.textShadowColor = Color.WHITE; // 重要：如果有图文混排，最好不要设置描边(设textShadowColor=0)，否则会进行两次复杂的绘制导致运行效率降低
        danmaku.borderColor = Color.GREEN;
        mDanmakuView.addDanmaku(danmaku);
        // The post records play time in seconds, so 65300 ms becomes 65.3. It also sends the
        // caller's raw textSize and textColor, not the scaled size or converted color.
        double time = mDanmakuView.getCurrentTime() / 1000.0;
        addDanmakuPost(textColor, type, textSize, time, danmaku.text.toString());
    }


    /**
     * The danmaku is already on screen when this runs, so a missing login, videoId or content only
     * skips the post. Success just tells the view through addDanmakuEnd.
     */
    private void addDanmakuPost(int color, int model, int textSize, double playTime, String content) {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String params = Common.CreateJsonData(new String[]{"videoId", videoId + ""}, new String[]{"userId", userId},
                new String[]{"color", color + ""}, new String[]{"model", model + ""}, new String[]{"textSize", textSize + ""},
                new String[]{"playTime", playTime + ""}, new String[]{"content", content + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addDanmaku, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int flag, String result) {
                view.addDanmakuEnd();
            }

            @Override
            public void onFail(int flag, String result) {
                T.showCenter(result);
            }
        }));
    }


    private void getDanmakuList(String videoId) {
        // loadDanmakuEnd is still called for a missing id or a failed request, so the view is told
        // loading ended even when no list arrives.
        if (TextUtils.isEmpty(videoId)) {
            view.loadDanmakuEnd();
            return;
        }
        String params = Common.CreateJsonData(new String[][]{{"videoId", videoId}});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getDanmakuList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int flag, String result) {
                final MainJson mainJson = Common.fromJson(result, MainJson.class);
                // Conversion and parser setup run as a separate pool task, apart from the request
                // callback.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        setDanmaku(danmakuListToJson(mainJson.data));
                    }
                });
            }

            @Override
            public void onFail(int flag, String result) {
                view.loadDanmakuEnd();
            }
        }));
    }

    /**
     * Target of Common.fromJson for the list response; only the data array is read.
     */
    class MainJson {
        ArrayList<VideoDanmaku> data;
    }

    /**
     * Shared by every danmaku drawn with the SpannedCacheStuffer, and it acts only on danmaku
     * whose text is already Spanned.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String url = "http://www.bilibili.com/favicon.ico";
                        InputStream inputStream = null;
                        // The image is fetched once and kept in mDrawable for later calls to
                        // reuse. A failed fetch leaves it null, so the next call tries again.
                        Drawable drawable = mDrawable;
                        if (drawable == null) {
                            try {
                                URLConnection urlConnection = new URL(url).openConnection();
                                inputStream = urlConnection.getInputStream();
                                drawable = BitmapDrawable.createFromStream(inputStream, "bitmap");
                                mDrawable = drawable;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }finally {
                                IOUtils.closeQuietly(inputStream);
                            }
                        }
                        if (drawable != null) {
                            // Bounds of 100 by 100 pixels are set before the image goes into an
                            // ImageSpan, and the view is then asked to redraw this danmaku with
                            // its new text.
                            drawable.setBounds(0, 0, 100, 100);
                            SpannableStringBuilder spannable = createSpannable(drawable);
                            danmaku.text = spannable;
                            if (mDanmakuView != null) {
                                mDanmakuView.invalidateDanmaku(danmaku, false);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // TODO 重要:清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
        }
    };

    /**
     * A SpannedCacheStuffer variant that draws a translucent box, inset by 2 pixels, behind each
     * danmaku and draws no stroke. Its measure raises padding to 10 before measuring, so the box
     * has room around the text.
     */
    private static class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            danmaku.padding = 10;  // 在背景绘制模式下增加padding
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setColor(0x8125309b);
            canvas.drawRect(left + 2, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2, paint);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }
    }

    /**
     * Runs on a pool thread. The callback is set before prepare so that prepared, which ends
     * loading in the view, is not missed.
     */
    private void setDanmaku(String str) {
        if (mDanmakuView == null) {
            return;
        }
        InputStream in_withcode = null;
        try {
            // The UTF-8 bytes feed the loader as a stream. Only after a failed encoding is the
            // stream null, and then nothing is prepared.
            in_withcode = new ByteArrayInputStream(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (in_withcode != null) {
            mParser = createAParser(in_withcode);
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    view.loadDanmakuEnd();
                }
            });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }


    /**
     * Each item becomes {"c": "playTime,color,model,textSize,userId,createTime", "m": content}.
     * The comma order must stay as is for the parser. A null list gives an empty array.
     */
    private String danmakuListToJson(ArrayList<VideoDanmaku> list) {
        if (list == null) {
            return "[]";
        }
        JSONArray main = new JSONArray();
        // One try wraps the whole loop, so a JSONException stops at the failing item and the items
        // added before it are still returned.
        try {
            for (int i = 0; i < list.size(); i++) {
                VideoDanmaku videoDanmaku = list.get(i);
                JSONObject obj = new JSONObject();
                obj.put("c", videoDanmaku.playTime + "," + videoDanmaku.color + "," + videoDanmaku.model + "," + videoDanmaku.textSize + "," + videoDanmaku.userId + "," + videoDanmaku.createTime);
                obj.put("m", videoDanmaku.content);
                main.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main.toString();
    }

    /**
     * A null stream yields a parser over an empty Danmakus set. Otherwise the loader reads the
     * stream, and AcFunDanmakuParser parses the loader's data source using mContext.
     */
    private BaseDanmakuParser createAParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new AcFunDanmakuParser(mContext);
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;
    }

    /**
     * Puts the image span over the six placeholder characters, appends more text, then gives the
     * whole string one background span.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }


}
