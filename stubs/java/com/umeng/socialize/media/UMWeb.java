/** Stand-in for Umeng share's UMWeb: a web page link to share. */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    public UMWeb(String webUrl) {
        super(webUrl);
    }
}
