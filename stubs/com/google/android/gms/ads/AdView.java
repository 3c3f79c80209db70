/*
 * Stand-in for Google Mobile Ads' banner AdView (not rebuilt here): a real, empty View of the banner's size.
 * With no ad server, loadAd reports to its listener that no ad was served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mDestroyed || mAdListener == null) {
            return;
        }
        // Always reports no fill and skips the real SDK's check that size and unit ID are set
        // first; the real view fetches an ad.
        mAdListener.onAdFailedToLoad(LoadAdError.noFill());
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = mAdSize == null ? 0 : (int) (mAdSize.getHeight() * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
