/*
 * Bundles the sections of the home page payload: carousels, focus items with an extra FocusInfo,
 * book tags, buglets, a bag group, icons, banners, one recommended banner and secondary titles.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Home page payload. Each getter returns its stored section directly, and any section may be null.
 * icons and carousels are the replaceable sections.
 */
public class HomeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<HomeItem> carousels;

	private List<HomeItem> focus;

	private FocusInfo extraInfo;

	private List<BookTag2> bookTags;

	private List<Buglet> buglets;

	private BookBagGroup bags;

	private List<IconItem> icons;

	/**
	 * Each BannerItem2 carries its own insertion position, -1 when none was loaded.
	 */
	private List<BannerItem2> banners;

	/**
	 * A single HomeItem rather than a list, unlike carousels and focus.
	 */
	private HomeItem recomendBanner;

	/**
	 * Each entry can be turned into an IconItem through SecondaryTitle.toIcon, the same type held
	 * in icons.
	 */
	private List<SecondaryTitle> secondaryTitles;

	public List<HomeItem> getCarousels() {
		return carousels;
	}

	public void setCarousels(List<HomeItem> carousels) {
		this.carousels = carousels;
	}

	public List<HomeItem> getFocus() {
		return focus;
	}

	public List<BookTag2> getBookTags() {
		return bookTags;
	}

	public List<Buglet> getBuglets() {
		return buglets;
	}

	public BookBagGroup getBags() {
		return bags;
	}

	public List<IconItem> getIcons() {
		return icons;
	}

	public void setIcons(List<IconItem> icons) {
		this.icons = icons;
	}

	public FocusInfo getExtraInfo() {
		return extraInfo;
	}

	public List<BannerItem2> getBanners() {
		return banners;
	}

	public List<SecondaryTitle> getSecondaryTitles() {
		return secondaryTitles;
	}

	public HomeItem getRecomendBanner() {
		return recomendBanner;
	}

}
