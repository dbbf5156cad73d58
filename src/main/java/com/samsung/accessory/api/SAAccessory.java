package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * writeToParcel and the parcel constructor must use the same order: long, two strings, list, three
 * ints, two strings.
 */
public class SAAccessory implements Parcelable {
	private String g;
	private long b;
	private List<SAServiceDescription> f = new ArrayList<SAServiceDescription>();
	private int c;
	private int d;
	private int a_8;
	private String e;
	private String h;
	private String i;
	private int l;
	private int k;
	private int j;

	public static final Parcelable.Creator<SAAccessory> CREATOR = new Parcelable.Creator() {
		@Override
		public final  SAAccessory createFromParcel(Parcel parcel) {
			 SAAccessory accessory = new  SAAccessory(parcel);
			return accessory;
		}

		@Override
		public final  SAAccessory[] newArray(int size) {
			 SAAccessory[] accessories = new  SAAccessory[size];
			return accessories;
		}
	};

	static {
		// Runs once when the class loads, before any instance or CREATOR use.
		com.samsung.android.sdk.accessory.a.a = new b();
	}

	 SAAccessory(Parcel parcel) {
		this.b = parcel.readLong();
		this.e = parcel.readString();
		this.g = parcel.readString();
		 parcel.readList(this.f, SAServiceDescription.class.getClassLoader());
		int value = parcel.readInt();
		// Values above 2 fall back to 0; negative values are kept as read.
		if (value > 2)
			this.c = 0;
		else
			this.c = value;
		this.a_8 = parcel.readInt();
		value = parcel.readInt();
		// Same rule as above, with an upper bound of 6.
		if (value > 6)
			this.d = 0;
		else
			this.d = value;
		this.h = parcel.readString();
		this.i = parcel.readString();
		 // These three fields never travel in the parcel; every unmarshalled instance starts with
		 // these defaults.
		 this.l = 65529;
		 this.k = 1048576;
		 this.j = 0;
	}

	final String d() {
		return this.g;
	}

	final long b() {
		return this.b;
	}

	final String c() {
		return this.e;
	}

	final String g() {
		return this.i;
	}

	final List<SAServiceDescription> e() {
		return this.f;
	}

	final int h() {
		return this.k;
	}

	final int i() {
		return this.l;
	}

	final String f() {
		return this.h;
	}
	
	final int a() {
		return a_8;
	}

	final void c(int padding) {
		// Negative padding is clamped to 0.
		if (padding < 0) {
			this.j = 0;
			return;
		}
		this.j = padding;
	}

	final void a(int size) {
		// Zero or negative values restore the constructor default.
		if (size <= 0) {
			this.k = 1048576;
			return;
		}
		this.k = size;
	}

	final void b(int size) {
		// Zero or negative values restore the constructor default.
		if (size <= 0) {
			this.l = 65529;
			return;
		}
		this.l = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	final int j() {
		 return this.j;
	}

	final List<SAServiceDescription> k() {
	  	List<SAServiceDescription> services = null;
		if (this.f != null)
			return this.f;
		try {
			a connection = ((SAAdapter) null).c();
			if ((connection != null)
					&& (connection.b() != null))
				services = connection
						.b()
						.getServicesSupported(
								connection.a(), this.b);
		} catch(RemoteException ex) {
			ex.printStackTrace();
		}
		return services;
	}

	@Override
	public String toString()
  {
    return "ID " + this.b + "Name " + this.e + "Address " + this.g + "List" + this.f.toString() + "Role " + this.c + "Type " + this.a_8 + "State " + this.d + " Vendor :" + this.h + " Product :" + this.i + " SSDU Sizs :" + this.l + " SPDU Size :" + this.k + " Encryption Padding :" + this.j;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Only nine fields are written; the reading side rebuilds the last three from defaults.
    parcel.writeLong(this.b);
    parcel.writeString(this.e);
    parcel.writeString(this.g);
    parcel.writeList(this.f);
    parcel.writeInt(this.c);
    parcel.writeInt(this.a_8);
    parcel.writeInt(this.d);
    parcel.writeString(this.h);
    parcel.writeString(this.i);
  }
}
