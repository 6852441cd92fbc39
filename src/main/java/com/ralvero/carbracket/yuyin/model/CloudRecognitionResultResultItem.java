package com.ralvero.carbracket.yuyin.model;

import java.io.Serializable;

/**
 * @info 云端识别结果result列表中的一项
 */
public class CloudRecognitionResultResultItem implements Serializable {
}
