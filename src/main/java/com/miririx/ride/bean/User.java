/*
 * Holds the logged-in user's id, two names and two ride counts. The no-argument constructor leaves
 * every field at 0 or null for the setters to fill.
 */
package com.miririx.ride.bean;

/**
 * The logged-in user, with the counts of rides they have offered and requested.
 */
public class User {
	private int id;
	private String name;
	private String userName;
	private int driverNum;
	private int passengerNum;

	public User() {
	}

	/**
	 * Takes the fields in declaration order. name and userName are both strings, so passing them
	 * in swapped order still compiles.
	 */
	public User(int id, String name, String userName, int driverNum, int passengerNum) {
		this.id = id;
		this.name = name;
		this.userName = userName;
		this.driverNum = driverNum;
		this.passengerNum = passengerNum;
	}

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getDriverNum() {
		return driverNum;
	}

	public void setDriverNum(int driverNum) {
		this.driverNum = driverNum;
	}

	public int getPassengerNum() {
		return passengerNum;
	}

	public void setPassengerNum(int passengerNum) {
		this.passengerNum = passengerNum;
	}
}
