package com.video.odownloader;

/**
 * Vimeo link screen: AInsApi's page loader with Vimeo's title, bar colour, example and app.
 */
public class AVimeo extends AInsApi {
    {
        title = R.string.vimeo;
        color = R.color.links_vimeo;
        sample = "https://vimeo.com/XXXXXXXX";
        app = "com.vimeo.android.videoapp";
    }
}
