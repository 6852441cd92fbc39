/*
 * Serializable set of slot values: a song, a code, start and end locations and one more location,
 * all null until set.
 */
package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

public class Slots implements Serializable{
	private String song;
	private String code;
	private EndLoc endLoc;
	/**
	 * location uses the EndLoc type, the same as endLoc, so setLocation takes an EndLoc and not a
	 * StartLoc.
	 */
	private EndLoc location;
	private StartLoc startLoc;

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}

	public EndLoc getEndLoc() {
		return endLoc;
	}

	public void setEndLoc(EndLoc endLoc) {
		this.endLoc = endLoc;
	}

	public StartLoc getStartLoc() {
		return startLoc;
	}

	public void setStartLoc(StartLoc startLoc) {
		this.startLoc = startLoc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public EndLoc getLocation() {
		return location;
	}

	public void setLocation(EndLoc location) {
		this.location = location;
	}
}
