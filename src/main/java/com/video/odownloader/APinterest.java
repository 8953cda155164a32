package com.video.odownloader;

/**
 * Pinterest link screen: AInsApi's page loader with Pinterest's title, bar colour, example and app.
 */
public class APinterest extends AInsApi {
    {
        title = R.string.pinterest;
        color = R.color.links_pinterest;
        sample = "https://www.pinterest.com/pin/XXXXXXXX";
        app = "com.pinterest";
    }
}
