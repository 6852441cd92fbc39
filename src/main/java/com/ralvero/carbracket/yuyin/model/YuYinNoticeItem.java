/*
 * Holds one voice-hint entry: a module name and up to three sample phrases. It exposes them only
 * through getters and has no setters.
 */
package com.ralvero.carbracket.yuyin.model;

/**
 * @info 语音提示条目：模块名和最多三句示例
 */
public class YuYinNoticeItem {

	private String module;
	private String tv1;
	private String tv2;
	private String tv3;

	public String getModule() {
		return module;
	}

	public String getTv1() {
		return tv1;
	}

	public String getTv2() {
		return tv2;
	}

	public String getTv3() {
		return tv3;
	}
}
