package com.video.odownloader;

/**
 * Twitter link screen: AInsApi's page loader with Twitter's title, bar colour, example and app.
 */
public class ATweetApi extends AInsApi {
    {
        title = R.string.twitter;
        color = R.color.links_twitter;
        sample = "https://twitter.com/XXXX/status/XXXXXXXX";
        app = "com.twitter.android";
    }
}
