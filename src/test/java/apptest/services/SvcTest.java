package apptest.services;

import apptest.AppHarness;

import org.junit.After;
import org.junit.Before;

/** A service test: it starts with a new process of the app ({@link Svc#newProcess}) and closes the app after. */
abstract class SvcTest {

  @Before
  public void newProcess() {
    Svc.newProcess();
  }

  @After
  public void closeApp() {
    AppHarness.close();
  }
}
