package com.alremex.adwarego.tools;

import android.graphics.Color;

import com.alremex.adwarego.video.VideoHelp;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Parses the AcFun-style JSON array loaded by the ACFUN loader. Each item is
 * {"c":"playTime,color,model,textSize,userId,createTime","m":content}, with playTime in seconds,
 * color as decimal RGB and model the danmaku type (1 scrolling, 4 bottom, 5 top).
 */
public class AcFunDanmakuParser extends BaseDanmakuParser {

    public AcFunDanmakuParser(DanmakuContext context) {
        mContext = context;
    }

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof JSONArray)) {
            return danmakus;
        }
        JSONArray array = (JSONArray) mDataSource.data();
        float density = getDisplayer().getDensity();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            String[] values = obj.optString("c").split(",");
            try {
                long time = (long) (Double.parseDouble(values[0]) * 1000);
                int color = VideoHelp.getColorByInt(Integer.parseInt(values[1]));
                int type = Integer.parseInt(values[2]);
                float textSize = Float.parseFloat(values[3]);
                // Unknown types give no item and are skipped.
                BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(type);
                if (item == null) {
                    continue;
                }
                item.setTime(time);
                // The same scaling as a danmaku sent from the play screen.
                item.textSize = textSize * (density - 0.6f);
                item.textColor = color;
                // A dark text gets a white outline, any other a black one.
                item.textShadowColor = color <= Color.BLACK ? Color.WHITE : Color.BLACK;
                item.text = obj.optString("m");
                danmakus.addItem(item);
            } catch (NumberFormatException e) {
                // A missing value arrives as "null"; that item is skipped.
                L.e("AcFunDanmakuParser: bad item " + obj);
            }
        }
        return danmakus;
    }
}
