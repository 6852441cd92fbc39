/*
 * Wraps a list of CloudRecognitionResultResultItem under one result property; the list is null
 * until setResult is called.
 */
package com.ralvero.carbracket.yuyin.model;

import java.util.List;

public class CloudRecognitionResultResult {
	private List<CloudRecognitionResultResultItem> result;

	public List<CloudRecognitionResultResultItem> getResult() {
		return result;
	}

	public void setResult(List<CloudRecognitionResultResultItem> result) {
		this.result = result;
	}
}
