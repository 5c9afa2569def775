// Stand-in for the InMobi SDK's IMErrorCode: the code its stand-in interstitial fails with.
package com.inmobi.monetization;

public enum IMErrorCode {
	/**
	 * The InMobi SDK's enum also has codes such as NO_FILL and NETWORK_ERROR.
	 */
	INVALID_REQUEST
}
