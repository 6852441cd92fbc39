package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

/**
 * @info 本地识别结果中一个槽的候选词：id为语法中的命令词ID，w为词
 */
public class LocalRecognitionResultItemCommand implements Serializable {

	private int id;
	private String w;

	public int getId() {
		return id;
	}

	public String getW() {
		return w;
	}
}
