package apptest;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** A test with the stand-in servers: started before each test, stopped after it once the app is closed. */
public abstract class ServerTest {

  protected StandInServer server;

  @Before
  public void startServer() throws Exception {
    server = StandInServer.start();
  }

  @After
  public void closeAppAndStopServer() {
    AppHarness.close();
    server.stop();
  }
}
