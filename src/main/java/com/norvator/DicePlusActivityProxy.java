/*
 * Calls the dice controller's disconnectAllDice when the host stops, and keeps no state of its
 * own.
 */
package com.norvator;

import us.nortera.android.sdk.DiceController;

public class DicePlusActivityProxy {
	public static void onStop() {
		DiceController.disconnectAllDice();
	}
}
