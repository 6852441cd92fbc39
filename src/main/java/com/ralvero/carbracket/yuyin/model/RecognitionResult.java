/*
 * Serializable container for one recognition outcome. It holds a command id, an int type, an error
 * string and three payload slots: cloud, local and unknown. The class itself does not check that
 * type matches whichever payload is set, and every unset payload stays null. Any payload set here
 * must also be serializable for the whole object to serialize.
 */
package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

/**
 * @info 语音识别返回的结果
 */
public class RecognitionResult implements Serializable {
	private int voiceControlCommandId;
	private CloudRecognitionResult cloudRecognitionResult;
	private LocalRecognitionResult localRecognitionResult;
	private int type;
	private UnknowResult unknowResult;
	private String error;

	public int getVoiceControlCommandId() {
		return voiceControlCommandId;
	}

	public void setVoiceControlCommandId(int voiceControlCommandId) {
		this.voiceControlCommandId = voiceControlCommandId;
	}

	public RecognitionResult() {
	}

	/**
	 * Sets only the command id; type stays 0, and the payloads and error stay null until their
	 * setters are called.
	 */
	public RecognitionResult(int voiceControlCommandId) {
		this.voiceControlCommandId = voiceControlCommandId;
	}
	
	public CloudRecognitionResult getCloudRecognitionResult() {
		return cloudRecognitionResult;
	}

	public void setCloudRecognitionResult(CloudRecognitionResult cloudRecognitionResult) {
		this.cloudRecognitionResult = cloudRecognitionResult;
	}

	public LocalRecognitionResult getLocalRecognitionResult() {
		return localRecognitionResult;
	}

	public void setLocalRecognitionResult(LocalRecognitionResult localRecognitionResult) {
		this.localRecognitionResult = localRecognitionResult;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UnknowResult getUnknowResult() {
		return unknowResult;
	}

	public void setUnknowResult(UnknowResult unknowResult) {
		this.unknowResult = unknowResult;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
