/*
 * Receives the playing video's position and duration, in milliseconds, about once a second.
 */
package com.duapps.ad.cache;

public interface PositionListener
{
  public void onPositionChanged(int position, int duration);
}
