/*
 * Shows an edit box holding a file's name without its extension. On Change it renames the file in
 * its own folder, keeps the extension, updates the gallery entries for the old and new file, and
 * calls renameFromDialog on the host. newInstance stores the path in the arguments, which
 * onCreateDialog reads. onAttach sets mListener only when the host activity implements
 * OnCompleteListener.
 */
package com.video.odownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import outil.AAllinone;

public class ADialogRename extends DialogFragment {
    private OnCompleteListener mListener;
    String filepath = "";
    String name ="";
    String extension="";
    String fileName="";

    /**
     * onCreateDialog reads "filepath" from these arguments, and fragment arguments are kept when
     * the fragment is re-created.
     */
    public static ADialogRename newInstance(String filepath) {
        ADialogRename f = new ADialogRename();
        Bundle args = new Bundle();
        args.putString("filepath", filepath);
        f.setArguments(args);
        return f;
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement OnCompleteListener throws ClassCastException, which is
        // caught here, so mListener stays null.
        if (activity instanceof Activity){
            try {
                mListener = (OnCompleteListener) activity;
            } catch (ClassCastException e) {
                try {
                    throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
                }catch (Exception e1){

                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        filepath = getArguments().getString("filepath");
        // Last path segment. "/s/a/clip.v1.mp4" gives fileName "clip.v1.mp4", extension "mp4" and
        // name "clip.v1".
        fileName = AAllinone.getRegexBack(filepath,"([^/]+$)");
        // For a name with no dot, such as "clip", lastIndexOf gives -1. extension becomes "clip",
        // substring(0, -1) throws, and the catch marks the file "emptyorerror" so the rename is
        // refused.
        try {
            extension = fileName.substring(fileName.lastIndexOf(".")+1);
            name = fileName.substring(0, fileName.lastIndexOf("."));
        }catch (Exception e){
            name ="";
            extension = "emptyorerror";
        }
        input.setText(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Change Name :");
        builder.setView(input);
        builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The rename is refused when no extension was found or the text is unchanged.
                // Entering "clip2" for "/s/a/clip.mp4" targets "/s/a/clip2.mp4".
                if (!extension.equals("emptyorerror") && !name.equals(input.getText().toString())){
                    try {
                        File oldFile = new File(filepath);
                        File newFile = new File(oldFile.getParent(), input.getText().toString() + "."+ extension);
                        // renameTo reports failure by returning false, for example when the target
                        // exists, so the gallery and listener are updated only on success.
                        if (oldFile.renameTo(newFile)){
                            AAllinone.removeFromGallery(oldFile,getActivity());
                            AAllinone.addToGallery(newFile,getActivity());
                            mListener.renameFromDialog();
                            Toast.makeText(getActivity(), "Renamed Successful.", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), "There is a problem to rename your file. please try again!", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(getActivity(), "There is a problem to rename your file. please try again!", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Sorry we aren't able to rename your file.", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public interface OnCompleteListener {
        void renameFromDialog();
    }
}
