package com.samsung.accessory.api;

/**
 * Stand-in for the accessory SDK's record of a framework connection: its id and the framework.
 */
class a {
	private final long id;
	private final ISAFrameworkManager manager;

	a(long id, ISAFrameworkManager manager) {
		this.id = id;
		this.manager = manager;
	}

	long a() {
		return id;
	}

	ISAFrameworkManager b() {
		return manager;
	}
}
