// Stand-in for the VParser SDK's Video: the stream URLs of one video page.
package com.yixia.vparser.model;

public class Video {

	public String title;
	public String videoSiteUri;
	public String videoUriHD1080;
	public String videoUriHD720;
	public String videoUriSD;
	public String videoUri;
	public String videoUriED;
}
