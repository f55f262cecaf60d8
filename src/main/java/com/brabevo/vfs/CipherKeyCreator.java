/*
 * Parcelable creator for CipherKey: createFromParcel and newArray delegate to typed helpers that
 * build a key from a Parcel or an array of keys.
 */
package com.brabevo.vfs;

import android.os.Parcel;
import android.os.Parcelable;

final class CipherKeyCreator implements Parcelable.Creator {
	public CipherKey createKey(Parcel in) {
		return new CipherKey(in);
	}

	public CipherKey[] newKeyArray(int size) {
		return new CipherKey[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createKey(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newKeyArray(size);
	}
}
