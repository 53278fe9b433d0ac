package de.teldatix.android.eyeguidecf.core.db;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * The favourites sync logins stored in the preferences ("<key>user", as the login dialogs write
 * "favsynchuser").
 */
public final class SyncAccounts {

  public static final class Account {
    private final String id;

    Account(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }

  private static SyncAccounts instance;

  private SyncAccounts() {
  }

  public static synchronized SyncAccounts getInstance() {
    if (instance == null) {
      instance = new SyncAccounts();
    }
    return instance;
  }

  public static String getDefaultKey() {
    return "favsynch";
  }

  /** @return the account stored under the key, null if none is stored */
  public Account get(String key) {
    String user = EyeGuideCFApp.getInstance().getStringPref(key + "user");
    return user != null ? new Account(user) : null;
  }
}
