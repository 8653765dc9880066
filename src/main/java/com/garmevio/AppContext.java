/*
 * Application subclass that keeps the current BLE MAC address in an instance field with a plain
 * getter and setter.
 */
package com.garmevio;

import android.app.Application;

public class AppContext extends Application{
	
	private String currentBleMacAddress;

	public String getCurrentBleMacAddress() {
		return currentBleMacAddress;
	}

	public void setCurrentBleMacAddress(String currentBleMacAddress) {
		this.currentBleMacAddress = currentBleMacAddress;
	}
	
}
