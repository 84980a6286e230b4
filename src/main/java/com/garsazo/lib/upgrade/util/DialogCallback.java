/*
 * Base for dialog callbacks with empty defaults, so subclasses override only the events they need.
 */
package com.garsazo.lib.upgrade.util;

public abstract class DialogCallback {

	public void onCancel() {
		return;
	}

	public void onConfirm() {
		return;
	}

	public void onInput(String text) {
		return;
	}
}
