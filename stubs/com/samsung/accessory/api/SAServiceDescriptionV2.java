package com.samsung.accessory.api;

/**
 * Stand-in for the accessory SDK's service description as frameworks of version 2 and up take it.
 */
public class SAServiceDescriptionV2 {
	private final SAServiceDescription description;

	public SAServiceDescriptionV2(SAServiceDescription description) {
		this.description = description;
	}

	SAServiceDescription a() {
		return description;
	}
}
