/*
 * Read-only app version data: the version number, a description, an int type, a list of intro
 * lines and a url.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * app版本信息
 */
public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * version is a float, so it compares numerically: 1.10 and 1.1 are the same value.
	 */
	private float version;

	private String versionDesc;

	private int type;

	private List<String> intro;

	private String url;

	public float getVersion() {
		return version;
	}

	/**
	 * 获取版本描述
	 * @return
	 */
	public String getVersionDesc() {
		return versionDesc;
	}

	public int getType() {
		return type;
	}

	/**
	 * 获取更新描述列表
	 * @return
	 */
	public List<String> getIntro() {
		return intro;
	}

	public String getUrl() {
		return url;
	}

}
