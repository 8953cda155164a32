package com.video.odownloader;

/**
 * Holds one listed file: url is its absolute path, title its name, lastModified its timestamp in
 * milliseconds.
 */
class ARecyclerViewMapAdapter {
    private String url, title;
    private Long lastModified;

    ARecyclerViewMapAdapter(String url, String title, Long lastModified){
        this.url = url;
        this.title = title;
        this.lastModified = lastModified;
    }

    public String getFilePath() {
        return url;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public String getTitle() {
        return title;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
