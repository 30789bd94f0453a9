package com.zennora.reader.activity;

/**
 * The landing page of a video ad: the web page of the ad's link (the extras of WebViewActivity);
 * the video extras tell which video the ad played.
 */
public class VideoAdLoadWebActivity extends WebViewActivity {
}
