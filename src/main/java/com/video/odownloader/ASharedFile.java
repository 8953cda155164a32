package com.video.odownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import outil.AAllinone;
import outil.AConfigUtils;

/**
 * Launcher and share target: keeps the link of a shared text in url for AMainActivity, runs the
 * config query on a cold start and closes.
 */
public class ASharedFile extends Activity {
    public static String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            url = AAllinone.getRegexBack(intent.getStringExtra(Intent.EXTRA_TEXT), "(http(s)?:\\/\\/[^\\s\"']+)");
        }
        // No config loaded yet means a cold start: query it first.
        AConfigUtils.queryBmobData(this, AConfigUtils.videoDownload == null);
        finish();
    }
}
