/*
 * Adds no behavior of its own; onClick comes unchanged from ExitCancelListener, which only
 * dismisses.
 */
package com.melrania.olive2;

// "Yes" on the first-start dialog only closes the dialog, as "no" on the exit dialog does.
final class PromptPositiveListener extends ExitCancelListener {

	PromptPositiveListener(OliveActivity activity) {
		super(activity);
	}
}
