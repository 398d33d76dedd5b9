package com.duapps.ad.entity.video;

/**
 * Video playback handle of a native ad; the own server's ads carry none.
 */
public class DuVideoController {
}
