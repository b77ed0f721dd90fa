package com.miririx.ride.bean;

/**
 * A captcha: the image to show and the id the server checks the typed answer against.
 */
public class Code {
	private String captcha;
	private String captchaId;

	public Code(String captcha, String captchaId) {
		this.captcha = captcha;
		this.captchaId = captchaId;
	}

	public String getCaptcha() {
		return captcha;
	}

	public String getCaptchaId() {
		return captchaId;
	}
}
