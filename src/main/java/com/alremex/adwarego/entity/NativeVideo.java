/*
 * Describes one local video file. Public fields hold its id, display name, album, artist, title,
 * MIME type, file path, duration, size and resolution.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/** 本地视频文件对应实体
 */
public class NativeVideo implements Serializable {
    public String id;//id

    public String displayName;//显示名称

    public String album;//专辑

    public String artist;//艺术家

    public String title;//视频名称(不带后缀)

    public String mimeType;//视频类型

    public String path;//视频文件路径

    public long duration;//时长

    public long size;//视频大小

    public String resolution;

    /**
     * Assigns each of the ten fields from its matching argument. This is the only constructor, so
     * every value must be supplied.
     */
    public NativeVideo(String id, String displayName, String album, String artist, String title, String mimeType, String path, long duration, long size, String resolution) {
        this.id = id;
        this.displayName = displayName;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.mimeType = mimeType;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.resolution = resolution;
    }
}
