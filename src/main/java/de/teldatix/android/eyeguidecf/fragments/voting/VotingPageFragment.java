package de.teldatix.android.eyeguidecf.fragments.voting;

import de.teldatix.android.eyeguidecf.fragments.WebFragment;

/**
 * The local voting.html page of the web content. Its voting links go through the app scheme and
 * open the platform in a VotingFragment.
 */
public class VotingPageFragment extends WebFragment {
}
