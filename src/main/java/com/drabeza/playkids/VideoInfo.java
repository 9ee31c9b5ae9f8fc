/*
 * Holds one playlist entry's fields, which UnityPlayerActivity serializes with Gson for the video
 * player. Subtitle locations are derived from the video path or the local path by swapping the
 * extension, as in "x/ep1.mp4" becoming "x/ep1.srt".
 */
package com.drabeza.playkids;

import java.io.Serializable;

public class VideoInfo implements Serializable {
	public String videoId;
	public String videoName;
	public String videoPath;
	public String videoLocalPath;
	public Boolean hasSubtitle;
	public Boolean isStream;
	public Boolean isNewVideo;
	public String videoType;
	public String sourceType;
    public String characterId;
    
	public VideoInfo(String characterId, String videoId, String videoName,
			String videoPath, String videoLocalPath, Boolean hasSubtitle,
			Boolean isStream, Boolean isNewVideo, String videoType, String sourceType) {
		super();
		this.characterId = characterId;
		this.videoId = videoId;
		this.videoName = videoName;
		this.videoPath = videoPath;
		this.videoLocalPath = videoLocalPath;
		this.hasSubtitle = hasSubtitle;
		this.isStream = isStream;
		this.isNewVideo = isNewVideo;
		this.videoType = videoType;
		this.sourceType = sourceType;
	}

    private String ChangeVideoToSubtitleExtension(String videoURL){
    	// Replaces every occurrence of ".mp4" and ".enc", not only a trailing one, and a null path
    	// throws NullPointerException.
    	return videoURL.replace(".mp4", ".srt").replace(".enc", ".srt");
    }
    
    public String getSubtitleURL(){
    	return ChangeVideoToSubtitleExtension(videoPath);
    }
    
    public String getSubtitleLocalPath(){
    	return ChangeVideoToSubtitleExtension(videoLocalPath);
    }
}
