/*
 * Carries a voice command kind together with either a recognition result or a numeric command id.
 * Each constructor sets only its own fields: the result form leaves commandId at 0, the id forms
 * leave the result null, and the id-only form also leaves the type null. Only commandId can be
 * changed after construction.
 */
package com.ralvero.carbracket.event;

import com.ralvero.carbracket.yuyin.model.RecognitionResult;

public class VoiceControlEvent {

    private int commandId;

    public enum VoiceControlCommandType {
        ALL,
        PHONE,
        NAVI,
        MUSIC,
        MULTI_CONTACTS,
        MULTI_PHONE_NUMBER;
    }

    private VoiceControlCommandType mVoiceControlCommandType;
    public RecognitionResult mRecognitionResult;

    public VoiceControlEvent(VoiceControlCommandType command, RecognitionResult recognitionResult){
        this.mVoiceControlCommandType = command;
        this.mRecognitionResult = recognitionResult;
    }
    public VoiceControlEvent(VoiceControlCommandType command, int commandId) {
        this.mVoiceControlCommandType = command;
        this.commandId = commandId;
    }
    /**
     * Readers must handle a null command type, since this constructor does not set one.
     */
    public VoiceControlEvent(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }
    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public VoiceControlCommandType getVoiceControlCommandType() {
        return mVoiceControlCommandType;
    }

    public RecognitionResult getRecognitionResult() {
        return mRecognitionResult;
    }
}
