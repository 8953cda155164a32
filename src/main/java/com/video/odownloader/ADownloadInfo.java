/*
 * Holds one download's url and title, plus either a numeric id or the original page url depending
 * on the constructor. The other field keeps its default of 0 or null.
 */
package com.video.odownloader;

public class ADownloadInfo {
	private int id ;
	private String url ;
	private String title ;
	private String  original_url;

	public ADownloadInfo(int id, String url, String title){
		this.id=id;
		this.url=url;
		this.title=title;
	}

	public ADownloadInfo(String url, String title, String originalUrl){
		this.url=url;
		this.title=title;
		this.original_url = originalUrl;
	}
	public String getOriginal_url(){
		return original_url ;
	}

	public String getTitle(){
		return this.title;
	}
	public String getUrl(){
		return this.url;
	}
	public int getId(){
		return this.id;
	}
}
