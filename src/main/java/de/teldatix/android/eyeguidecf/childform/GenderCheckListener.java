/*
 * Maps the checked gender radio button to a Child.Gender name stored on the child, then updates
 * the border colour to match on the UI thread.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.widget.RadioGroup;

import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.ewes.R;

class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {

    final ChildCreateFragment fragment;

    GenderCheckListener(ChildCreateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the three gender buttons leaves the gender unchanged, but the colour is
        // still refreshed.
        switch (checkedId) {
            case R.id.gender_female:
                fragment.child.setGender(Child.Gender.FEMALE.name());
                break;
            case R.id.gender_male:
                fragment.child.setGender(Child.Gender.MALE.name());
                break;
            case R.id.gender_unknown:
                fragment.child.setGender(Child.Gender.UNKNOWN.name());
                break;
        }
        fragment.getActivity().runOnUiThread(new ColorUpdateRunnable(this));
    }
}
