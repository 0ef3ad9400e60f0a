/*
 * Runnable that opens the SMS-ticket phone login page for the callback's phone, passing false as
 * the SMS flag.
 */
package com.xiaomi.passport.v2.ui;

class OpenPhoneFragmentRunnable implements Runnable {
	final PhoneLoginCallback callback;

	OpenPhoneFragmentRunnable(PhoneLoginCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		this.callback.fragment.openPhoneFragment(this.callback.phone, false);
	}
}
