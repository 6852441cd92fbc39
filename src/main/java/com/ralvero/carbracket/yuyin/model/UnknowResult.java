package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

/**
 * @info 没有语义的识别结果，只有文本
 */
public class UnknowResult implements Serializable {

	private String text;

	public String getText() {
		return text;
	}
}
