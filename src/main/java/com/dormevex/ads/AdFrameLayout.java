/*
 * A FrameLayout with only the two-argument constructor that layout inflation uses, so it adds no
 * behaviour and its visibility applies to everything it holds.
 */
package com.dormevex.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame around a banner's AdView in the layout. BannerAdUnit shows and hides the banner
 * through it.
 */
public class AdFrameLayout extends FrameLayout
{
  public AdFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
