/*
 * Holds the signed-in user as LoginActivity fills it from the login answer: one string and three
 * doubles. BorrowApplication keeps it until sign-out sets the current user to null.
 */
package com.brabeno.borrow.bean;

public class User {

	private String avatar;
	private double integral;
	private double nickname;
	private double username;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public double getIntegral() {
		return integral;
	}

	public void setIntegral(double integral) {
		this.integral = integral;
	}

	public void setNickname(double nickname) {
		this.nickname = nickname;
	}

	public double getUsername() {
		return username;
	}

	public void setUsername(double username) {
		this.username = username;
	}
}
