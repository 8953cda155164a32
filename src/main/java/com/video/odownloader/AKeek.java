package com.video.odownloader;

/**
 * Keek link screen: AInsApi's page loader with Keek's title, bar colour, example and app.
 */
public class AKeek extends AInsApi {
    {
        title = R.string.keek;
        color = R.color.links_keek;
        sample = "https://www.keek.com/keek/XXXXXXXX";
        app = "com.keek";
    }
}
