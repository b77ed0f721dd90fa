package com.miririx.ride.bean;

import java.io.Serializable;

/**
 * A notice, as the list shows it; its content is opened by id.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
