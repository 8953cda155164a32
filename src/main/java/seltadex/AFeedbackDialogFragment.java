/*
 * Shows a rating dialog that sends high ratings to the app's store page and all others to
 * AFeedbackActivity. A flag stored under "isShowFeedbackDialog" in the "customSetting" preferences
 * defaults to true when read by isShowFeedbackDialog. neverShowFeedbackDialog turns it off once a
 * user is sent to the store.
 */
package seltadex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.video.odownloader.R;

import outil.AGooglePlayUtil;

public class AFeedbackDialogFragment extends DialogFragment {
    private RatingBar ratingBar;


    private boolean isRatingAboveFourStar(RatingBar ratingBar) {
        // The test is strictly greater than 4.0, so a rating of exactly 4 goes to the feedback
        // screen, while 4.5 or 5 goes to the store.
        return ratingBar.getRating() > 4.0;
    }

    public static boolean isShowFeedbackDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isShowFeedbackDialog", true);
    }

    public static void neverShowFeedbackDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShowFeedbackDialog", false);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isShowFeedbackDialog sees false straight away.
        editor.apply();
    }

    private void startFeedbackActivity(Context context) {
        Intent intent = new Intent(context, AFeedbackActivity.class);
        // The fragment's own startActivity launches the intent, so the context argument is only
        // used to build it.
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceSate) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.a_dialog_feedback, null);

        ratingBar = view.findViewById(R.id.rating_bar);

        alertDialogBuilder.setView(view)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();

                    if (isRatingAboveFourStar(ratingBar)) {
                        AGooglePlayUtil.goToGooglePlay(getActivity(), "com.video.odownloader");

                        // Only the store branch turns off future prompts. A low rating leaves the
                        // flag true, so the dialog can be shown again.
                        neverShowFeedbackDialog(getActivity());

                        Toast.makeText(getActivity(), "Please rate in the Google Store.Thank you very much", Toast.LENGTH_SHORT).show();
                    } else {
                        startFeedbackActivity(getActivity());
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        return alertDialogBuilder.create();
    }
}
