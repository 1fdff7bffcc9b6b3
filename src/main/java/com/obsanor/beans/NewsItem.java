/*
 * Holds one read-only company news entry; without setters, only reflection-based parsing can fill
 * it. Serializable lets it travel in an Intent or Bundle.
 */
package com.obsanor.beans;

import java.io.Serializable;

/**
 * 公司新闻
 */
public class NewsItem implements Serializable {
	private String newsTitle;
	private String newIntro;
	/**
	 * Kept as the text received, not parsed into a date.
	 */
	private String newsTime;
	private String newsInfoUrl;

	public String getNewsTitle() {
		return this.newsTitle;
	}
	public String getNewIntro() {
		return this.newIntro;
	}
	public String getNewsTime() {
		return this.newsTime;
	}
	public String getNewsInfoUrl() {
		return this.newsInfoUrl;
	}
}
