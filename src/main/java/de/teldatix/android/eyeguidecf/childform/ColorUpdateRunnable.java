/*
 * Recolours the photo border using the child's gender colour resource; GenderCheckListener posts
 * it to the UI thread after the gender changes.
 */
package de.teldatix.android.eyeguidecf.childform;

class ColorUpdateRunnable implements Runnable {

    final GenderCheckListener listener;

    ColorUpdateRunnable(GenderCheckListener listener) {

        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.imageBorder.setBackgroundColor(listener.fragment.getActivity().getResources().getColor(listener.fragment.child.getGenderColor()));
    }
}
