// Stands in for com.youth.banner.listener.OnBannerListener: told which banner page was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
