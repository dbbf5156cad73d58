/*
 * Holds one accessory's id, name, address, service descriptions, role, type, state, vendor and
 * product, and carries them through Parcels. The Parcel constructor and writeToParcel must keep
 * the same field order. The SSDU and SPDU sizes and the encryption padding are never parcelled:
 * each instance starts them at fixed defaults, and the package-private setters fall back to those
 * defaults on out-of-range input. SAAdapter matches each entry of e() against a wanted description
 * to turn an accessory into peer agents.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class SAAccessory implements Parcelable {
	private String address;
	private long id;
	private List<SAServiceDescription> services = new ArrayList<SAServiceDescription>();
	private int role;
	private int state;
	private int type;
	private String name;
	private String vendor;
	private String product;
	private int ssduSize;
	private int spduSize;
	private int encryptionPadding;

	/**
	 * Rebuilds accessories through the Parcel constructor; newArray returns an array of the given
	 * size with every slot null.
	 */
	public static final Parcelable.Creator<SAAccessory> CREATOR = new Parcelable.Creator() {
		@Override
		public final  SAAccessory createFromParcel(Parcel parcel) {
			return new  SAAccessory(parcel);
		}

		@Override
		public final  SAAccessory[] newArray(int size) {
			return new  SAAccessory[size];
		}
	};

	static {
		com.samsung.android.sdk.accessory.a.a = new b();
	}

	 /**
	  * Reads in exactly the order writeToParcel writes (id, name, address, services, role, type,
	  * state, vendor, product), so a change to one side must be made on the other. Only values
	  * above the limit are replaced: a role of 5 becomes 0, while -1 is kept. State follows the
	  * same rule with a limit of 6.
	  */
	 SAAccessory(Parcel parcel) {
		this.id = parcel.readLong();
		this.name = parcel.readString();
		this.address = parcel.readString();
		 parcel.readList(this.services, SAServiceDescription.class.getClassLoader());
		int value = parcel.readInt();
		if (value > 2)
			this.role = 0;
		else
			this.role = value;
		this.type = parcel.readInt();
		value = parcel.readInt();
		if (value > 6)
			this.state = 0;
		else
			this.state = value;
		this.vendor = parcel.readString();
		this.product = parcel.readString();
		 // These three are not in the Parcel, so every rebuilt accessory starts at these values,
		 // the same ones the setters fall back to.
		 this.ssduSize = 65529;
		 this.spduSize = 1048576;
		 this.encryptionPadding = 0;
	}

	final String d() {
		return this.address;
	}

	final long b() {
		return this.id;
	}

	final String c() {
		return this.name;
	}

	final String g() {
		return this.product;
	}

	/**
	 * Hands out the internal list itself, so a caller that changes it also changes what
	 * writeToParcel and toString see.
	 */
	final List<SAServiceDescription> e() {
		return this.services;
	}

	final int h() {
		return this.spduSize;
	}

	final int i() {
		return this.ssduSize;
	}

	final String f() {
		return this.vendor;
	}
	
	final int a() {
		return type;
	}

	/**
	 * A negative padding is stored as 0; zero and positive values are kept as given.
	 */
	final void c(int padding) {
		if (padding < 0) {
			this.encryptionPadding = 0;
			return;
		}
		this.encryptionPadding = padding;
	}

	/**
	 * A zero or negative size restores the 1048576 default instead of being stored; a(4096) stores
	 * 4096.
	 */
	final void a(int size) {
		if (size <= 0) {
			this.spduSize = 1048576;
			return;
		}
		this.spduSize = size;
	}

	/**
	 * Same rule as a(int) with 65529 as the default: b(0) and b(-1) both store 65529.
	 */
	final void b(int size) {
		if (size <= 0) {
			this.ssduSize = 65529;
			return;
		}
		this.ssduSize = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	final int j() {
		 return this.encryptionPadding;
	}

	/**
	 * Whenever services is non-null, it is returned as is and the framework is not asked.
	 */
	final List<SAServiceDescription> k() {
	  	List<SAServiceDescription> services = null;
		if (this.services != null)
			return this.services;
		try {
			a connection = ((SAAdapter) null).c();
			if ((connection != null)
					&& (connection.b() != null))
				services = connection
						.b()
						.getServicesSupported(
								connection.a(), this.id);
		} catch(RemoteException ex) {
			ex.printStackTrace();
		}
		return services;
	}

	@Override
	public String toString()
  {
    return "ID " + this.id + "Name " + this.name + "Address " + this.address + "List" + this.services.toString() + "Role " + this.role + "Type " + this.type + "State " + this.state + " Vendor :" + this.vendor + " Product :" + this.product + " SSDU Sizs :" + this.ssduSize + " SPDU Size :" + this.spduSize + " Encryption Padding :" + this.encryptionPadding;
  }

  /**
   * The sizes and padding are left out, so after a(4096) a copy read back from the Parcel has
   * spduSize 1048576 again.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(this.id);
    parcel.writeString(this.name);
    parcel.writeString(this.address);
    parcel.writeList(this.services);
    parcel.writeInt(this.role);
    parcel.writeInt(this.type);
    parcel.writeInt(this.state);
    parcel.writeString(this.vendor);
    parcel.writeString(this.product);
  }
}
