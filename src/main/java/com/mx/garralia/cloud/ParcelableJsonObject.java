/*
 * Lets a JSON object travel inside a Parcel by writing its JSON text in one string. The
 * constructor rebuilds the object by parsing text and copying every top-level key, so nested
 * objects and arrays are the parsed instances themselves.
 */
package com.mx.garralia.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSON object that goes through a Messenger: it is written to the parcel as its JSON text. Text
 * that is not a JSON object gives an empty object.
 */
public class ParcelableJsonObject extends JSONObject implements Parcelable {

    /**
     * Rebuilding must read the single string written by writeToParcel.
     */
    public static final Parcelable.Creator<ParcelableJsonObject> CREATOR = new ParcelableJsonObjectCreator();

    public ParcelableJsonObject(String json) {
        super();
        try {
            JSONObject source = new JSONObject(json);
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                // Keys are copied one by one, because JSONObject has no constructor here that
                // takes over another object's contents while keeping this subclass.
                String key = keys.next();
                put(key, source.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }
}
