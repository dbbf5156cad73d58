package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the accessory SDK's description of a service an agent offers: a() name, b() the
 * agent's class, c() profile id, d() transport bits, e() the agent's id on its device, f() version,
 * g() role (0 provider, 1 consumer).
 */
public class SAServiceDescription implements Parcelable {
	private final String name;
	private final String component;
	private final String profileId;
	private final int transports;
	private final String agentId;
	private final String version;
	private final int role;

	public static final Parcelable.Creator<SAServiceDescription> CREATOR = new Parcelable.Creator<SAServiceDescription>() {
		@Override
		public SAServiceDescription createFromParcel(Parcel p) {
			return new SAServiceDescription(p.readString(), p.readString(), p.readString(), p.readInt(),
					p.readString(), p.readString(), p.readInt());
		}

		@Override
		public SAServiceDescription[] newArray(int size) {
			return new SAServiceDescription[size];
		}
	};

	public SAServiceDescription(String name, String component, String profileId, int transports, String agentId,
			String version, int role) {
		this.name = name;
		this.component = component;
		this.profileId = profileId;
		this.transports = transports;
		this.agentId = agentId;
		this.version = version;
		this.role = role;
	}

	public String a() {
		return name;
	}

	public String b() {
		return component;
	}

	public String c() {
		return profileId;
	}

	public int d() {
		return transports;
	}

	public String e() {
		return agentId;
	}

	public String f() {
		return version;
	}

	public int g() {
		return role;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(name);
		p.writeString(component);
		p.writeString(profileId);
		p.writeInt(transports);
		p.writeString(agentId);
		p.writeString(version);
		p.writeInt(role);
	}
}
