// Stand-in for the Google Mobile Ads SDK, which is not served here: only what Quotes calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A banner's place; loadAd shows a plain placeholder bar with the word "Ad", with no network. */
public class AdView extends TextView {
    /**
     * The SDK's AdView is a ViewGroup, but this one is a TextView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.parseColor("#37474f"));
        setTextColor(Color.WHITE);
        setText("Ad");
    }
}
