/*
 * Builds the dialog's rows from its arguments, videos first, then images, then streams. Each row's
 * preview button opens a viewer activity and its download button calls download. download picks
 * the target folder and a random file name, hands the job to
 * ADownloaderFile.notificationDownloader and adds the returned id to AMainActivity.downloadid,
 * which AQueue reads later. The arguments must hold all three lists and desc.
 */
package com.video.odownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import outil.AAllinone;
import outil.ADownloaderFile;
import outil.AWebtools;

/**
 * The media a link screen found (arguments imageList, videoList, m3u8list and desc): a row per
 * link to preview it (ADPlayer or ADImageView) or download it into the download folder.
 */
public class ANewDownloadDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_new_download_dialog, container, false);
        ((TextView) view.findViewById(R.id.desc)).setText(getArguments().getString("desc"));
        LinearLayout items = view.findViewById(R.id.items);
        // Videos and streams both open in ADPlayer with the link under the extra vid; images open
        // in ADImageView under src.
        for (String vid : getArguments().getStringArrayList("videoList"))
            addItem(inflater, items, "Video: ", vid, ADPlayer.class, "vid");
        for (String src : getArguments().getStringArrayList("imageList"))
            addItem(inflater, items, "Image: ", src, ADImageView.class, "src");
        for (String vid : getArguments().getStringArrayList("m3u8list"))
            addItem(inflater, items, "Stream: ", vid, ADPlayer.class, "vid");
        return view;
    }

    /**
     * kind only prefixes the visible text, as in Image: followed by the link. The preview intent
     * and the download get the bare link.
     */
    void addItem(LayoutInflater inflater, LinearLayout items, String kind, String link, Class<?> viewer, String extra) {
        View row = inflater.inflate(R.layout.a_new_download_row, items, false);
        ((TextView) row.findViewById(R.id.link)).setText(kind + link);
        row.findViewById(R.id.preview).setOnClickListener(v -> startActivity(new Intent(getActivity(), viewer).putExtra(extra, link)));
        row.findViewById(R.id.download).setOnClickListener(v -> download(link));
        items.addView(row);
    }

    /**
     * Queues the link into pref_dir under a random name, shown in the notification bar as
     * pref_notificationdownloader says.
     */
    void download(String link) {
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // When no folder has been chosen, the default is the foldername resource inside the
        // external storage root.
        String dir = pref.getString(getString(R.string.pref_dir), Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldername));
        // The path is the folder, a separator, a random name and the extension taken from the
        // link.
        String target = dir + File.separator + AAllinone.getRandomName() + AWebtools.getExtensionFromUrl(link);
        // The notification flag defaults to true, the same default that ASettingsActivity shows
        // for this switch. The returned id is what AQueue later queries.
        AMainActivity.downloadid.add(ADownloaderFile.notificationDownloader(getActivity(), link, target, pref.getBoolean(getString(R.string.pref_notificationdownloader), true)));
        Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
    }
}
