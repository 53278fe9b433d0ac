package de.teldatix.android.eyeguidecf.detail;

/**
 * Loads the note text and the picture notes of the shown entry once the content view is built:
 * those of the lecture entry when one is set, otherwise those of the company entry.
 */
class DetailRunnable implements Runnable {
    final BaseDetailFragment owner;

    DetailRunnable(BaseDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.lectureEntry != null) {
            owner.loadLectureThumbnail(owner.lectureEntry);
            owner.loadLectureDetails(owner.lectureEntry);
        } else if (owner.companyEntry != null) {
            owner.loadCompanyThumbnail(owner.companyEntry);
            owner.loadCompanyDetails(owner.companyEntry);
        }
    }
}
