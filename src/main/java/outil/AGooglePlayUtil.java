/*
 * Store helpers. goToGooglePlay opens a package's store page, and updateDialogFragment is an
 * update prompt whose Update button calls it for this app, with the forced-update flag from App's
 * shared config deciding whether the prompt can be dismissed.
 */
package outil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.video.odownloader.App;

public class AGooglePlayUtil {

    /**
     * Opens the store page of the package: the market link, else the web page.
     */
    public static void goToGooglePlay(Activity activity, String packageName) {
        // The market: scheme needs an installed store app; without one, ActivityNotFoundException
        // sends the user to the web page.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Update prompt; its button opens this app's store page. A forced update has no "Later" and
     * can't be cancelled.
     */
    public static class updateDialogFragment extends DialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The flag is read when the dialog is built, so App's config must already be set by
            // then.
            boolean forced = App.getVideoDownload().isForcedUpdate();
            setCancelable(!forced);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("New version")
                    .setMessage("A new version of this app is available. Please update.")
                    .setPositiveButton("Update", (dialog, which) -> goToGooglePlay(getActivity(), getActivity().getPackageName()));
            if (!forced)
                builder.setNegativeButton("Later", (dialog, which) -> dialog.dismiss());
            return builder.create();
        }
    }
}
