package de.teldatix.android.eyeguidecf.fragments.voting;

import de.teldatix.android.eyeguidecf.fragments.WebFragment;

/**
 * Shows a talk's voting platform: the "voting" link (UriFactory.votingUri) carries the platform
 * address in its "url" parameter, which the web fragment loads as a remote page.
 */
public class VotingFragment extends WebFragment {
}
