package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the accessory SDK's accessory record as frameworks of version 2 and up hand it over:
 * it travels as the SAAccessory it holds.
 */
public class SAAccessoryV2 implements Parcelable {
	private final SAAccessory accessory;

	public static final Parcelable.Creator<SAAccessoryV2> CREATOR = new Parcelable.Creator<SAAccessoryV2>() {
		@Override
		public SAAccessoryV2 createFromParcel(Parcel p) {
			return new SAAccessoryV2(SAAccessory.CREATOR.createFromParcel(p));
		}

		@Override
		public SAAccessoryV2[] newArray(int size) {
			return new SAAccessoryV2[size];
		}
	};

	SAAccessoryV2(SAAccessory accessory) {
		this.accessory = accessory;
	}

	public SAAccessory a() {
		return accessory;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		accessory.writeToParcel(p, flags);
	}
}
