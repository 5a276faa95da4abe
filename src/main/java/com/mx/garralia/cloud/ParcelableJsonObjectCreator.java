/*
 * Rebuilds a ParcelableJsonObject from a Parcel by reading one string and passing it to the
 * constructor; newArray supplies the typed array that Parcelable requires.
 */
package com.mx.garralia.cloud;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableJsonObjectCreator implements Parcelable.Creator<ParcelableJsonObject> {
	@Override
	public final ParcelableJsonObject createFromParcel(Parcel source) {
		return new ParcelableJsonObject(source.readString());
	}

	@Override
	public final ParcelableJsonObject[] newArray(int size) {
		return new ParcelableJsonObject[size];
	}
}
