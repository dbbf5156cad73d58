/*
 * Computes an 8-byte response from an 8-entry key array and a 32-bit challenge. Only the low byte
 * of each entry is used. Bytes 0-3 form one little-endian word and bytes 4-7 another. Each word
 * goes through xtime as many times as one half of the challenge says, and the results are written
 * back as bytes in the same layout.
 */
package us.nortera.android.sdk;

class ChallengeResponse {
	private static boolean debug = false;

	/**
	 * Shifts left one bit; when the top bit was set before the shift, the result is also XORed
	 * with a fixed constant.
	 */
	private static int xtime(int in) {
		int out;
		if ((in & 0x80000000) != 0) {
			out = (in << 1) ^ 0xd0000001;
		} else {
			out = in << 1;
		}
		return out;
	}

	/**
	 * K needs at least 8 entries or an ArrayIndexOutOfBoundsException is thrown; bits above the
	 * low byte of each entry are dropped.
	 */
	static int[] computeResponse(int K[], int CC) {
		int[] OUT = new int[8];
		int C = 0;
		int KK = 0;

		for (int i = 0; i < OUT.length; i++) {
			OUT[i] = K[i];
		}

		// parsing parameters
		OUT[0] &= 0xff;
		OUT[1] &= 0xff;
		OUT[2] &= 0xff;
		OUT[3] &= 0xff;
		OUT[4] &= 0xff;
		OUT[5] &= 0xff;
		OUT[6] &= 0xff;
		OUT[7] &= 0xff;

		// E.g. bytes 4..7 = 0x01, 0x02, 0x03, 0x04 give KK = 0x04030201.
		KK = (OUT[7] << 24 | OUT[6] << 16 | OUT[5] << 8 | OUT[4]);
		if (debug) DiceLog.logVerbose("CK K=", Integer.toHexString(KK));

		C = (OUT[3] << 24 | OUT[2] << 16 | OUT[1] << 8 | OUT[0]);
		if (debug) DiceLog.logVerbose("CK C=", Integer.toHexString(C));

		if (debug) DiceLog.logVerbose("CK CHALLENGE BEFORE=", Integer.toHexString(CC));
		if (debug)
			DiceLog.logVerbose("CK CHALLENGE BEZ ZNAKU =", Integer.toHexString(0xffff & CC));
		if (debug)
			DiceLog.logVerbose("CK CHALLENGE BEZ ZNAKU >>16 =", Integer.toHexString((CC & 0xffff0000) >> 16));
		// The upper 16 bits of CC are KK's step count, e.g. CC = 0x00030005 gives 3 steps here and
		// 5 for C. The shift is signed, so when CC's top bit is set the count is negative and the
		// loop does not run.
		for (int j = 0; j < ((CC & 0xffff0000) >> 16); j++)
			KK = xtime(KK);
		if (debug) DiceLog.logVerbose("CK K2=", Integer.toHexString(KK));

		// The lower 16 bits of CC give 0 to 65535 steps for C.
		for (int j = 0; j < (CC & 0xffff); j++)
			C = xtime(C);
		if (debug) DiceLog.logVerbose("CK C2=", Integer.toHexString(C));


		// Written back little-endian like the input, so OUT[i] holds the same byte slot as K[i].
		OUT[0] = C & 0xff;
		OUT[1] = (C >> 8) & 0xff;
		OUT[2] = (C >> 16) & 0xff;
		OUT[3] = (C >> 24) & 0xff;
		OUT[4] = KK & 0xff;
		OUT[5] = (KK >> 8) & 0xff;
		OUT[6] = (KK >> 16) & 0xff;
		OUT[7] = (KK >> 24) & 0xff;

		if (debug) {
			DiceLog.logVerbose("CK OUT 0:", Integer.toHexString(OUT[0]));
			DiceLog.logVerbose("CK OUT 1:", Integer.toHexString(OUT[1]));
			DiceLog.logVerbose("CK OUT 2:", Integer.toHexString(OUT[2]));
			DiceLog.logVerbose("CK OUT 3:", Integer.toHexString(OUT[3]));
			DiceLog.logVerbose("CK OUT 4:", Integer.toHexString(OUT[4]));
			DiceLog.logVerbose("CK OUT 5:", Integer.toHexString(OUT[5]));
			DiceLog.logVerbose("CK OUT 6:", Integer.toHexString(OUT[6]));
			DiceLog.logVerbose("CK OUT 7:", Integer.toHexString(OUT[7]));
		}

		return OUT;
	}

}
