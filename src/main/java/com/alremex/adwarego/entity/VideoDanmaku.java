package com.alremex.adwarego.entity;

/**
 * @Description: 视频弹幕, one item of getDanmakuList's data. The values are only joined into the
 * AcFun "c" string, so they are kept as the server sent them.
 */
public class VideoDanmaku {

    public String playTime;//出现时间，秒，例如 83.5
    public String color;//颜色，十进制 RGB（VideoHelp.colors）
    public String model;//类型，1从右到左，4底部，5顶部
    public String textSize;//字号，25 或 35
    public String userId;
    public String createTime;
    public String content;//弹幕内容

}
