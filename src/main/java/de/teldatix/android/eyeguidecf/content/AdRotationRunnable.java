/*
 * Runnable that, when run, has its ReviewManager owner send its pending reviews.
 */
package de.teldatix.android.eyeguidecf.content;

class AdRotationRunnable implements Runnable {

  final ReviewManager owner;

  AdRotationRunnable(ReviewManager owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.sendPendingReviews();
  }
}
