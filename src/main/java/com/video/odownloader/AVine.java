package com.video.odownloader;

/**
 * Vine link screen: AInsApi's page loader with Vine's title, bar colour, example and app.
 */
public class AVine extends AInsApi {
    {
        title = R.string.vine;
        color = R.color.links_vine;
        sample = "https://vine.co/v/XXXXXXXX";
        app = "co.vine.android";
    }
}
