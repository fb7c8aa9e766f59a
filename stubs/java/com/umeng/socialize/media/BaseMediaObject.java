/** Stand-in for Umeng share's media base: the title, description and thumbnail of a shared item. */
package com.umeng.socialize.media;

abstract class BaseMediaObject {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    BaseMediaObject(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumbImage() {
        return thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
