/*
 * Describes a book series: id, name, description, small and large image links, creator id,
 * favourite count and its books. It also picks which image link to pass to ApiClient.getCdnUrl.
 * The id, name, small image link and favourite count can be changed; the other fields are
 * read-only.
 */
package com.pelverix.model;

import app.api.ApiClient;
import com.pelverix.adapter.ListItemAdapter;

import java.io.Serializable;
import java.util.List;

public class SeriesInfo implements ListItemAdapter,Serializable {

	private static final long serialVersionUID = 1L;
    
	private String seriesID;
	
	private String seriesName;
	
	private String seriesDesc;
	
	private String imageUrl;
	
	private String bigImageUrl;

	private String createUserID;
	
	private int favouritedNum;

	private List<Book> bookInfos;
	
	public String getSeriesID() {
		return seriesID;
	}
	
	public void setSeriesID(String seriesID) {
		this.seriesID = seriesID;
	}
	
	public String getSeriesName() {
		return seriesName;
	}
	
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
	
	public String getSeriesDesc() {
		return seriesDesc;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * A pos above 0 asks for the big image, and 0 or below asks for the normal one. A null or
	 * blank choice falls back to imageUrl. For example, pos 2 with a bigImageUrl of "  " yields
	 * imageUrl. If imageUrl is also null, null is what gets passed to getCdnUrl.
	 */
	public String getGenericImageURL(int pos){
		String defaultImageUrl = imageUrl;
		String target = pos>0?bigImageUrl:imageUrl;
		if(target==null||target.trim().length()==0){
			target  = defaultImageUrl;
		}
		return ApiClient.getCdnUrl(target);
	}

	public int getFavouritedNum() {
		return favouritedNum;
	}

	public void setFavouritedNum(int favouritedNum) {
		this.favouritedNum = favouritedNum;
	}

	public String getCreateUserID() {
		return createUserID;
	}

	public List<Book> getBookInfos() {
		return bookInfos;
	}

	/**
	 * Sets only the id and name; the other fields stay null or 0.
	 */
	public SeriesInfo(String seriesID, String seriesName) {
		this.seriesID = seriesID;
		this.seriesName = seriesName;
	}
	
	public SeriesInfo()
	{
		
	}
}
