/*
 * Adds the target device's id and name and the toDevice flag to FailedMessage. write extends the
 * base keys, and parse builds a new message from a toArgs string by reading the base fields first
 * and then these three.
 */
package com.mx.garralia.cloud.resend.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page, text or file sent to one of the user's devices (toDevice) or to the cloud disk.
 */
public class FileMessage extends FailedMessage {
    /** Id of the device it goes to. */
    public String target;
    public boolean toDevice;
    /** Name of that device, shown in the resend notification. */
    public String targetName;

    /**
     * Reads a message back from its toArgs() text.
     */
    public static FileMessage parse(String args) throws JSONException {
        // Throws JSONException only when args is not a JSON object. Missing keys fall back to
        // defaults.
        JSONObject json = new JSONObject(args);
        FileMessage message = new FileMessage();
        message.read(json);
        message.target = json.optString("target", null);
        // A missing to_device reads as false, which sends the message down DSNDDataSender's
        // cloud-disk routes.
        message.toDevice = json.optBoolean("to_device");
        message.targetName = json.optString("target_name", null);
        return message;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        // Base keys first, then this class's own, mirroring the order parse reads them back.
        super.write(json);
        json.put("target", target);
        json.put("to_device", toDevice);
        json.put("target_name", targetName);
    }
}
