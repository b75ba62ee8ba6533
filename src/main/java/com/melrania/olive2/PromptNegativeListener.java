/*
 * Adds no behavior; only the constructor is forwarded to ExitConfirmListener.
 */
package com.melrania.olive2;

// "No" on the first-start dialog leaves the app, as "yes" on the exit dialog does.
final class PromptNegativeListener extends ExitConfirmListener {

	PromptNegativeListener(OliveActivity activity) {
		super(activity);
	}
}
