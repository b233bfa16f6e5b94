package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.ct.UserApp;

/**
 * The bus app. The main menu records here which function it opened.
 */
public class MyBusApp extends UserApp {
	private String currentCity;

	public void setCurrentCity(String city) {
		currentCity = city;
	}

	public String getCurrentCity() {
		return currentCity;
	}
}
