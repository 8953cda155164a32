package com.video.odownloader;

/**
 * Holds one listed file: url is its absolute path, title its name, lastModifed its timestamp in
 * milliseconds.
 */
class ARecyclerViewMapAdapter {
    private String url, title;
    private Long lastModifed;

    ARecyclerViewMapAdapter(String url, String title, Long lastModifed){
        this.url = url;
        this.title = title;
        this.lastModifed = lastModifed;
    }

    public String getFilePath() {
        return url;
    }

    public Long getLastModifed() {
        return lastModifed;
    }

    public String getTitle() {
        return title;
    }

    public void setLastModifed(Long lastModifed) {
        this.lastModifed = lastModifed;
    }
}
