/*
 * Checks that reviews given with no network are queued and sent to the test server later. They go
 * out either when a connectivity broadcast reports the network back or at the next start of a
 * fresh process. The network is taken away by setting the active network info to null and restored
 * by putting the saved info back.
 */
package apptest.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import apptest.AppHarness;
import apptest.ServerTest;

import de.teldatix.android.eyeguidecf.content.ReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends ServerTest {

  @Before
  public void setUp() throws Exception {
    Svc.newProcess();
  }

  @Test
  public void aReviewGivenOfflineIsSentWhenTheNetworkReturns() throws Exception {
    AppHarness.start(null);
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // The original info is kept so that the same network can be put back later.
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    shadowOf(connectivity).setActiveNetworkInfo(null);

    // The numbers are the ratings of the questions; with no active network nothing reaches the
    // server yet.
    ReviewManager.getInstance().addReview("V1", new long[] {4, 2}, "Gut erklärt");
    AppHarness.idle();
    assertEquals(0, server.reviews.received().size());

    shadowOf(connectivity).setActiveNetworkInfo(network);
    // The connectivity broadcast is sent by hand after the info is restored, as the system would
    // send it on a network change.
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    AppHarness.idle();
    assertEquals(1, server.reviews.received().size());
    assertEquals("V1", server.reviews.received().get(0).getString("EventId"));
    assertEquals("Gut erklärt", server.reviews.received().get(0).getString("Feedback"));
  }

  @Test
  public void reviewsQueuedOfflineAreSentAtTheNextStart() throws Exception {
    AppHarness.start(null);
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    shadowOf(connectivity).setActiveNetworkInfo(null);
    ReviewManager.getInstance().addReview("V2", new long[] {5}, null);
    ReviewManager.getInstance().addReview("V3", new long[] {1, 3}, "Zu kurz");
    // Closing leaves both reviews queued; the fresh process then starts with the network already
    // restored.
    AppHarness.close();

    // a new process, with the network back
    Svc.newProcess();
    shadowOf(connectivity).setActiveNetworkInfo(network);
    AppHarness.start(null);
    assertEquals(2, server.reviews.received().size());
    // The first rating becomes Q1_Stars; V2, with the single rating 5, arrives first, so the queue
    // keeps the order the reviews were given in.
    assertEquals("{\"Q1_Stars\":5}", server.reviews.received().get(0).getJSONObject("Questions").toString());
    assertEquals("Zu kurz", server.reviews.received().get(1).getString("Feedback"));
  }
}
