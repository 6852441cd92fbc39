package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

/**
 * @info 云端语义识别结果，字段名即识别结果JSON的键
 */
public class CloudRecognitionResult implements Serializable {

	public enum Service {
		music, map, telephone, chat
	}

	public enum Operation {
		ROUTE, POSITION, CALL
	}

	private String text;
	private Service service;
	private Operation operation;
	private Semantic semantic;

	public String getText() {
		return text;
	}

	public Service getService() {
		return service;
	}

	public Operation getOperation() {
		return operation;
	}

	public Semantic getSemantic() {
		return semantic;
	}

	public static class Semantic implements Serializable {
		private Slots slots;

		public Slots getSlots() {
			return slots;
		}
	}
}
