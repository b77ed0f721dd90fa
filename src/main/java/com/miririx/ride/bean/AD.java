package com.miririx.ride.bean;

import java.io.Serializable;

/**
 * A banner ad: its image and the page it opens (may be blank).
 */
public class AD implements Serializable {
	private static final long serialVersionUID = 1L;

	private String img;
	private String link;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
