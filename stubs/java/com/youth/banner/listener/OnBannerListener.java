/** Replacement for Banner's click listener: told the index of the image that was tapped. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
