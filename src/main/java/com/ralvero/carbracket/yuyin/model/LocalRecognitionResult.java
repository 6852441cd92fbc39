package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;
import java.util.List;

/**
 * @info 本地语法识别结果，ws为各个槽
 */
public class LocalRecognitionResult implements Serializable {

	private List<LocalRecognitionResultItem> ws;

	public List<LocalRecognitionResultItem> getWs() {
		return ws;
	}
}
