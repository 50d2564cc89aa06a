// Replacement of Banner's OnBannerClickListener written for this app: the tapped page, counted from 1.
package com.youth.banner.listener;

public interface OnBannerClickListener {

    void OnBannerClick(int position);
}
