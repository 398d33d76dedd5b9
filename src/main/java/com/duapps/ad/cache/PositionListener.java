package com.duapps.ad.cache;

public abstract interface PositionListener
{
  /**
   * Called about once per interval during playback with position and duration in milliseconds.
   */
  public abstract void onPositionChanged(int paramInt1, int paramInt2);
}
