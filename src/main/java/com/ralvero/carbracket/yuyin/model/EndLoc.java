package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

/**
 * @info 语义中的目的地或地点
 */
public class EndLoc implements Serializable {

	private String type;
	private String poi;
	private String city;
	private String areaAddr;

	public String getType() {
		return type;
	}

	public String getPoi() {
		return poi;
	}

	public String getCity() {
		return city;
	}

	public String getAreaAddr() {
		return areaAddr;
	}
}
