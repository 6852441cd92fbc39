/*
 * Callback pair that brackets a database load, reporting its start and end.
 */
package com.ralvero.carbracket.media.iface;

/**
 * 数据库操作监听接口
 */

public interface IDBLoaderListener {

    public void beginLoad();

    public void endLoad();
}
