package com.video.odownloader;

import android.graphics.drawable.Drawable;

/**
 * One tile of the main grid: id picks the screen a tap opens, color is the card's background.
 */
class ASubLayoutMap {
    private int id, color;
    private Drawable icon;
    private String title;

    ASubLayoutMap(int id, Drawable icon, String title, int color){
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }
}
