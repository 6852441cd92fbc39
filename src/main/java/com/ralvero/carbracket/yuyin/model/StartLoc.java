package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

/**
 * @info 语义中的出发地
 */
public class StartLoc implements Serializable {

	private String poi;

	public String getPoi() {
		return poi;
	}
}
