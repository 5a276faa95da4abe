/*
 * Base of the resend messages. It holds the fields that FileMessage and ShareMessage share, writes
 * them into a JSONObject in write and reads them back in read; toArgs turns write's result into
 * text. Each subclass overrides write to add its own keys after super.write, and calls read from
 * its static parse, so every key name written here must match the one read below. Serializable
 * lets a message travel whole in an intent extra.
 */
package com.mx.garralia.cloud.resend.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Something the user sent that may have to be sent again: a page, a text or a file. It goes into
 * the resend notification's intent, and into the "args" column of its transfer row as toArgs()
 * text, which parse() in the subclasses reads back.
 */
public abstract class FailedMessage implements Serializable {
    /** "file", "url", "text" and so on. */
    public String type;
    /** The page address or text that is sent when there is no file. */
    public String data;
    public String title;
    public String fileName;
    public String url;
    /** The local file, if a file is sent. */
    public String filePath;
    public long fileSize;
    /** Where the data goes on the file sync server. */
    public String serverPath;
    public String key;
    /** The name the receiver sees: the title, or the file name when there is none. */
    public String screenName;
    /** Where a file that had to be downloaded first was saved. */
    public String localPath;
    /** Where the message stands: "uploading", "send_msg", "send_msg_success", ... */
    public String status;
    /** The transfer row (content uri as text) that shows this message, if any. */
    public String contentUri;
    public boolean sent;

    /**
     * The message as JSON text.
     */
    public String toArgs() {
        // A JSONException inside write is only printed. The object filled up to that point is
        // still returned.
        JSONObject json = new JSONObject();
        try {
            write(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Package-private, so only classes in this package override it. A null field given to put
     * removes that key, so null fields are simply absent from the text.
     */
    void write(JSONObject json) throws JSONException {
        json.put("type", type);
        json.put("data", data);
        json.put("title", title);
        json.put("file_name", fileName);
        json.put("url", url);
        json.put("file_path", filePath);
        json.put("file_size", fileSize);
        json.put("server_path", serverPath);
        json.put("key", key);
        json.put("screen_name", screenName);
        json.put("local_path", localPath);
        json.put("status", status);
        json.put("content_uri", contentUri);
        json.put("sent", sent);
    }

    /**
     * Each missing key reads back as null. A missing file_size gives 0 and a missing sent gives
     * false, so a round trip through toArgs restores every null field.
     */
    void read(JSONObject json) {
        type = json.optString("type", null);
        data = json.optString("data", null);
        title = json.optString("title", null);
        fileName = json.optString("file_name", null);
        url = json.optString("url", null);
        filePath = json.optString("file_path", null);
        fileSize = json.optLong("file_size");
        serverPath = json.optString("server_path", null);
        key = json.optString("key", null);
        screenName = json.optString("screen_name", null);
        localPath = json.optString("local_path", null);
        status = json.optString("status", null);
        contentUri = json.optString("content_uri", null);
        sent = json.optBoolean("sent");
    }
}
