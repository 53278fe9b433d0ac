/*
 * A Runnable that, when run, sets nagShown on the given AdManager.
 */
package de.teldatix.android.eyeguidecf.content;

class SetFlagRunnable implements Runnable {
	final AdManager carousel;

	SetFlagRunnable(AdManager carousel) {
		this.carousel = carousel;
	}

	@Override
	public void run() {
		this.carousel.nagShown = true;					
	}
}
