/*
 * Entries are indexed by kind minus one. TWITTER shares case 1 with EMAIL, so both go out through
 * the send intent, and any kind left at 0 matches no case.
 */
package com.quaderia.faceapps.activities;

import com.quaderia.faceapps.sharing.ShareKind;

// Maps each share kind to the case handled in SharingActivity.onItemClick.
final class ShareActionMap {
	static final int[] actionIndexes = new int [ShareKind.values().length];


	static {
		// If a constant is missing at run time, NoSuchFieldError leaves its entry at 0 instead of
		// failing the class load.
		try { actionIndexes[ShareKind.EMAIL - 1] = 1; } catch (NoSuchFieldError e) {}
		try { actionIndexes[ShareKind.SAVE - 1] = 2; } catch (NoSuchFieldError e) {}
		try { actionIndexes[ShareKind.FACEBOOK - 1] = 3; } catch (NoSuchFieldError e) {}
		try { actionIndexes[ShareKind.TWITTER - 1] = 1; } catch (NoSuchFieldError e) {}
	}
}
