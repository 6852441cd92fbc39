/*
 * Serializable holder for one entry of a local recognition result: a slot string, an int bg and a
 * list of command entries in cw.
 */
package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;
import java.util.List;

/**
 * @info 本地语音识别结果中result类型
 */
public class LocalRecognitionResultItem implements Serializable {
	private String				slot;
	private int					bg;
	/**
	 * cw stays null until setCw is called, so code that iterates it must check for null first.
	 */
	private List<LocalRecognitionResultItemCommand>	cw;

	public int getBg() {
		return bg;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public List<LocalRecognitionResultItemCommand> getCw() {
		return cw;
	}

	public void setCw(List<LocalRecognitionResultItemCommand> cw) {
		this.cw = cw;
	}

	public String getSlot() {
		return slot;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}
	
}
