/*
 * Event recording which download step happened, from begin through status change.
 */
package com.ralvero.carbracket.media.download;

public class XMLYDownloadEvent
{
    public Action action;

    public enum Action
    {
        BEGIN, FINISH, ERROR, PROGRESS, ADD, REMOVE, CHANGE_STATUS
    }
}
