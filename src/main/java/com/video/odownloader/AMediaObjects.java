/*
 * Holds one item's media as separate lists of image and video strings, together with its text.
 */
package com.video.odownloader;

import java.util.ArrayList;

public class AMediaObjects {

    private ArrayList<String> imagelist = new ArrayList<String>();
    private ArrayList<String> videolist = new ArrayList<String>();
    private String text;

    /**
     * Stores the given lists by reference, replacing the empty lists made by the field
     * initializers, so later changes by the caller show through the getters.
     */
    public AMediaObjects(ArrayList<String> imagelist, ArrayList<String> videolist, String text) {
        this.imagelist = imagelist;
        this.videolist = videolist;
        this.text = text;
    }

    public ArrayList<String> getImagelist() {
        return imagelist;
    }

    public String getText() {
        return text;
    }

    public ArrayList<String> getVideolist() {
        return videolist;
    }

    public void setImagelist(ArrayList<String> imagelist) {
        this.imagelist = imagelist;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVideolist(ArrayList<String> videolist) {
        this.videolist = videolist;
    }
}
