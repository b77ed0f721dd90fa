/*
 * Holds one ride offer as plain fields with getters and setters, and builds the text used to share
 * it.
 */
package com.miririx.ride.bean;

import java.io.Serializable;

/**
 * A driver's ride offer (顺风车).
 */
public class SFCar implements Serializable {
	/**
	 * Fixed, so serialized instances can still be read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String tel;
	private String startTime;
	private String carDesc;
	/**
	 * Printed in full-width parentheses after the colour and car description in shareMsg.
	 */
	private String carNum;
	private String color;
	private String mark;
	private String froms;
	private String tos;
	/**
	 * Printed by shareMsg as the seats left ("余…座").
	 */
	private int seat;
	private double flatitude;
	private double flongitude;
	private double tlatitude;
	private double tlongitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCarDesc() {
		return carDesc;
	}

	public void setCarDesc(String carDesc) {
		this.carDesc = carDesc;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getFroms() {
		return froms;
	}

	public void setFroms(String froms) {
		this.froms = froms;
	}

	public String getTos() {
		return tos;
	}

	public void setTos(String tos) {
		this.tos = tos;
	}

	public int getSeat() {
		return seat;
	}

	public void setSeat(int seat) {
		this.seat = seat;
	}

	public double getFlatitude() {
		return flatitude;
	}

	public void setFlatitude(double flatitude) {
		this.flatitude = flatitude;
	}

	public double getFlongitude() {
		return flongitude;
	}

	public void setFlongitude(double flongitude) {
		this.flongitude = flongitude;
	}

	public double getTlatitude() {
		return tlatitude;
	}

	public void setTlatitude(double tlatitude) {
		this.tlatitude = tlatitude;
	}

	public double getTlongitude() {
		return tlongitude;
	}

	public void setTlongitude(double tlongitude) {
		this.tlongitude = tlongitude;
	}

	/**
	 * 分享的文字
	 */
	public String shareMsg() {
		// Joins the fields into one sentence; id, mark and the coordinates are left out, and a
		// null field prints as "null". Example: name "A", color "白", carDesc "轿车", carNum "N",
		// startTime "S", froms "X", tos "Y", seat 3 and tel "T" give
		// "A驾驶白轿车（N），于S从X出发去Y，余3座，联系电话：T".
		return name + "驾驶" + color + carDesc + "（" + carNum + "），于" + startTime
				+ "从" + froms + "出发去" + tos + "，余" + seat + "座，联系电话：" + tel;
	}
}
