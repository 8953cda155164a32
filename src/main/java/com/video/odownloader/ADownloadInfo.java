package com.video.odownloader;

/**
 * Download entry. The first constructor leaves original_url null. The second leaves id at 0.
 */
public class ADownloadInfo {
	private int id ;
	private String url ;
	private String title ;
	private String  original_url;

	public ADownloadInfo(int ID, String LURL, String LTITLE){
		this.id=ID;
		this.url=LURL;
		this.title=LTITLE;
	}

	public ADownloadInfo(String LURL, String LTITLE, String orginal_url){
		this.url=LURL;
		this.title=LTITLE;
		this.original_url = orginal_url;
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
