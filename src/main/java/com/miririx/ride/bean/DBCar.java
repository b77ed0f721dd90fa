/*
 * Holds one ride request as plain fields with getters and setters, and builds the text used to
 * share it.
 */
package com.miririx.ride.bean;

import java.io.Serializable;

/**
 * A passenger's ride request (搭便车).
 */
public class DBCar implements Serializable {
	/**
	 * Fixed, so serialized instances can still be read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String tel;
	/**
	 * Head count; shareMsg prints it before "人".
	 */
	private int num;
	private String startTime;
	private String froms;
	private String tos;
	private String mark;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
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

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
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
		// null field prints as "null". Example: name "A", startTime "S", froms "X", tos "Y", num 2
		// and tel "T" give "A于S从X出发去Y，2人，联系电话：T".
		return name + "于" + startTime + "从" + froms + "出发去" + tos + "，" + num
				+ "人，联系电话：" + tel;
	}
}
