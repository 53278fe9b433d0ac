package apptest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.teldatix.android.eyeguidecf.StorageManager;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.content.ReviewManager;
import de.teldatix.android.eyeguidecf.content.TimedNotificationManager;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.matchmaking.PushNotificationManager;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the app in Robolectric the way the program starts it. StartActivity installs
 * the content and hands over to EgcfFragmentActivity. AsyncTasks run on one background thread,
 * which {@link #idle()} waits for; the main looper runs on the test thread, and its clock only
 * moves in {@link #advance(long)}.
 */
public final class AppHarness {

  /**
   * Runs the AsyncTasks at once on the main thread instead (AppRunner sets it: under native
   * graphics, decoding an image off the main thread aborts the JVM here).
   */
  public static boolean inlineTasks;

  private static final List<Future<?>> tasks = new ArrayList<>();
  private static ExecutorService background;
  /** The application of the test that the controllers below belong to. */
  private static Application current;
  private static ActivityController<StartActivity> startActivity;
  private static ActivityController<EgcfFragmentActivity> mainActivity;

  private AppHarness() {
  }

  /**
   * Starts the app from the launcher ({@code uri} null) or with a VIEW intent for an app URI,
   * declines each question the start asks (see {@link #handOver}) and returns the started
   * EgcfFragmentActivity.
   */
  public static EgcfFragmentActivity start(String uri) {
    return handOver(launch(uri));
  }

  /**
   * Creates StartActivity with the given app URI (or none) in front of the app's running screen,
   * if any, and runs it until it waits.
   */
  public static StartActivity launch(String uri) {
    Application app = RuntimeEnvironment.getApplication();
    if (current != app) {
      current = app;
      startActivity = null;
      mainActivity = null;
      newProcess();
    }
    if (background == null) {
      background = Executors.newSingleThreadExecutor();
    }
    ShadowPausedAsyncTask.overrideExecutor(runnable -> {
      if (inlineTasks) {
        runnable.run();
        return;
      }
      synchronized (tasks) {
        tasks.add(background.submit(runnable));
      }
    });
    // What a device has and Robolectric's does not: an ANDROID_ID (the favourites sync URL
    // carries it) and a WebView (the first start logs an error without one).
    if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
      Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
      PackageInfo webView = new PackageInfo();
      webView.packageName = "com.google.android.webview";
      webView.versionName = "120.0";
      shadowOf(app.getPackageManager()).installPackage(webView);
      shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
    }
    Intent intent = new Intent(app, StartActivity.class);
    if (uri != null) {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
    }
    if (isAlive(mainActivity)) {
      mainActivity.pause().stop();
      if (mainActivity.get().isFinishing()) {
        mainActivity.destroy();
      }
    }
    startActivity = Robolectric.buildActivity(StartActivity.class, intent).setup();
    idle();
    return startActivity.get();
  }

  /**
   * A new process of the app: Robolectric keeps the app's and its libraries' classes loaded from one
   * test to the next, so what they hold in static fields (singletons, the folders of the first
   * test's app) is dropped before a test's app starts. A test that uses the app's classes before
   * it starts the app calls this first.
   */
  public static void newProcess() {
    try {
      for (Class<?> type : new Class<?>[] {AppContext.class, AdManager.class, ReviewManager.class,
          TimedNotificationManager.class, PushNotificationManager.class, MapManager.class}) {
        setStatic(type, "instance", null);
      }
      setStatic(MatchmakingApi.class, "currentUser", null);
      setStatic(MatchmakingApi.class, "criteria", null);
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
      Field external = StorageManager.class.getDeclaredField("externalDir");
      external.setAccessible(true);
      external.set(StorageManager.INSTANCE, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    AdDisplayHelper.setShowing(false);
  }

  private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /**
   * Runs the StartActivity of {@link #launch} until it starts EgcfFragmentActivity, answering
   * each question that it shows (market update, content update, favourites takeover, push
   * opt-in) with its negative button. Then, as the system does, it pauses StartActivity, creates
   * EgcfFragmentActivity (or hands the intent to the running one: it is singleTask), and stops and
   * destroys the finished StartActivity. Fails when the start ends otherwise. The start screen
   * stays at least 2 s by the real clock (StartActivity.launchAfterDelay), so this waits.
   */
  public static EgcfFragmentActivity handOver(StartActivity from) {
    for (int i = 0; i < 600; i++) {
      Intent next = shadowOf(from).getNextStartedActivity();
      if (next != null) {
        if (next.getComponent() == null
            || !EgcfFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
          throw new AssertionError("started " + next + " instead; screen: " + screenText(from));
        }
        startActivity.pause();
        if (isAlive(mainActivity)) {
          mainActivity.newIntent(next).restart().resume();
        } else {
          mainActivity = Robolectric.buildActivity(EgcfFragmentActivity.class, next).setup();
        }
        if (from.isFinishing()) {
          startActivity.stop().destroy();
        }
        idle();
        return mainActivity.get();
      }
      if (question() != null) {
        answer(DialogInterface.BUTTON_NEGATIVE);
      }
      advance(100);
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no hand-over to EgcfFragmentActivity; screen: " + screenText(from)
        + "; dialog: " + describe(ShadowDialog.getLatestDialog()));
  }

  /** Leaves the app as the system ends its activities: pauses, stops and destroys them. */
  public static void close() {
    for (ActivityController<?> controller : Arrays.asList(startActivity, mainActivity)) {
      if (isAlive(controller)) {
        controller.pause().stop().destroy();
      }
    }
    idle();
  }

  private static boolean isAlive(ActivityController<?> controller) {
    return controller != null && current == RuntimeEnvironment.getApplication()
        && !controller.get().isDestroyed();
  }

  /** Presses the back key, which the app handles in onKeyDown. */
  public static void back(Activity activity) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
  }

  /** Opens an app URI through the app's own navigation and runs until it is shown. */
  public static void open(EgcfFragmentActivity activity, String uri) {
    activity.openUri(Uri.parse(uri));
    idle();
  }

  /**
   * Follows a link of the visible web page as a tap does: the page's WebViewClient gets the URL.
   */
  public static void clickLink(Activity activity, String url) {
    WebView web = visibleWebView(activity);
    if (web == null) {
      throw new AssertionError("no web page shown");
    }
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    idle();
  }
  /**
   * Taps the visible tool bar menu item of the shown screen, as the user does; fails without one. Whether the
   * screen handled it.
   */
  public static boolean menu(Activity activity, int itemId) {
    Toolbar toolbar = toolbarWith(activity.getWindow().getDecorView(), itemId);
    if (toolbar == null || !toolbar.getMenu().findItem(itemId).isVisible()) {
      throw new AssertionError("no menu item " + activity.getResources().getResourceEntryName(itemId));
    }
    boolean handled = toolbar.getMenu().performIdentifierAction(itemId, 0);
    idle();
    return handled;
  }

  private static Toolbar toolbarWith(View view, int itemId) {
    if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(itemId) != null) {
      return (Toolbar) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        Toolbar toolbar = toolbarWith(((ViewGroup) view).getChildAt(i), itemId);
        if (toolbar != null) {
          return toolbar;
        }
      }
    }
    return null;
  }


  /**
   * Tells the visible web page's WebViewClient that the page has loaded, as a device's WebView
   * does (Robolectric's loads nothing), and returns that WebView.
   */
  public static WebView finishPage(Activity activity) {
    WebView web = visibleWebView(activity);
    if (web == null) {
      throw new AssertionError("no web page shown");
    }
    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    idle();
    return web;
  }

  /** The showing dialog that waits for an answer (it has a button), or null. */
  public static Dialog question() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) {
      return null;
    }
    for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
        DialogInterface.BUTTON_NEUTRAL}) {
      if (button(dialog, which) != null) {
        return dialog;
      }
    }
    return null;
  }

  /** Presses a button of the question shown (DialogInterface.BUTTON_POSITIVE, ...) and idles. */
  public static void answer(int which) {
    Button button = button(question(), which);
    if (button == null) {
      throw new AssertionError("no such button; dialog: " + describe(ShadowDialog.getLatestDialog()));
    }
    button.performClick();
    idle();
  }

  private static Button button(Dialog dialog, int which) {
    Button button = null;
    if (dialog instanceof android.app.AlertDialog) {
      button = ((android.app.AlertDialog) dialog).getButton(which);
    } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
      button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
    }
    return button != null && button.getVisibility() == View.VISIBLE ? button : null;
  }

  /** The texts of a dialog's window, for failure messages. */
  public static String describe(Dialog dialog) {
    if (dialog == null) {
      return "none";
    }
    List<String> texts = new ArrayList<>();
    collect(dialog.getWindow().getDecorView(), texts);
    return (dialog.isShowing() ? "showing " : "closed ") + texts;
  }

  /** Runs the background tasks and the main looper until both have nothing left to do now. */
  public static void idle() {
    for (int i = 0; i < 100; i++) {
      waitForBackground();
      ShadowLooper.idleMainLooper();
      if (pendingBackground() == 0) {
        return;
      }
    }
  }

  /** Lets the given time pass on the main looper, running the background tasks on the way. */
  public static void advance(long millis) {
    idle();
    ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    idle();
  }

  private static int pendingBackground() {
    synchronized (tasks) {
      tasks.removeIf(Future::isDone);
      return tasks.size();
    }
  }

  private static void waitForBackground() {
    while (true) {
      Future<?> task;
      synchronized (tasks) {
        tasks.removeIf(Future::isDone);
        if (tasks.isEmpty()) {
          return;
        }
        task = tasks.get(0);
      }
      try {
        task.get(60, TimeUnit.SECONDS);
      } catch (Exception e) {
        throw new AssertionError("background task failed", e);
      }
    }
  }

  /** The fragment in the given container (R.id.left_layout, R.id.left_drawer, ...), or null. */
  public static Fragment fragmentIn(FragmentActivity activity, int containerId) {
    return activity.getSupportFragmentManager().findFragmentById(containerId);
  }

  /** The visible fragments of the activity. */
  public static List<Fragment> visibleFragments(FragmentActivity activity) {
    List<Fragment> result = new ArrayList<>();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f.isVisible()) {
        result.add(f);
      }
    }
    return result;
  }

  /** The visible fragment of the class; fails without one. */
  public static <T> T shown(FragmentActivity activity, Class<T> type) {
    for (Fragment f : visibleFragments(activity)) {
      if (type.isInstance(f)) {
        return type.cast(f);
      }
    }
    throw new AssertionError("no " + type.getSimpleName() + " shown: " + visibleFragments(activity)
        + "\n" + screenText(activity));
  }

  /** The first visible WebView of the activity (drawer pages aside when it is closed), or null. */
  public static WebView visibleWebView(Activity activity) {
    List<View> views = new ArrayList<>();
    visibleViews(activity.getWindow().getDecorView(), views);
    for (View v : views) {
      if (v instanceof WebView) {
        return (WebView) v;
      }
    }
    return null;
  }

  /**
   * The texts of the visible views in layout order: each TextView's text and, for a WebView, the
   * URL of its page as "[web] url".
   */
  public static List<String> visibleTexts(Activity activity) {
    List<String> result = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), result);
    return result;
  }

  /** The visible texts, one a line. */
  public static String screenText(Activity activity) {
    return String.join("\n", visibleTexts(activity));
  }

  private static void collect(View root, List<String> out) {
    List<View> views = new ArrayList<>();
    visibleViews(root, views);
    for (View view : views) {
      if (view instanceof TextView) {
        CharSequence text = ((TextView) view).getText();
        if (text != null && text.toString().trim().length() > 0) {
          out.add(text.toString().trim());
        }
      } else if (view instanceof WebView) {
        out.add("[web] " + ((PageWebView) Shadow.extract(view)).getPage());
      }
    }
  }

  private static void visibleViews(View view, List<View> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    out.add(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        visibleViews(group.getChildAt(i), out);
      }
    }
  }

  /**
   * Hands an intent for EgcfFragmentActivity (a notification's, say) to the running one as the
   * system does with a singleTask activity: paused, the new intent, resumed. Returns it.
   */
  public static EgcfFragmentActivity deliver(Intent intent) {
    if (!isAlive(mainActivity)) {
      throw new AssertionError("EgcfFragmentActivity is not running");
    }
    mainActivity.pause().newIntent(intent).resume();
    idle();
    return mainActivity.get();
  }

  /**
   * Returns the result of an activity that EgcfFragmentActivity started for a result and that has
   * finished, as the system does: onActivityResult, then onResume.
   */
  public static void returnResult(Activity finished) {
    if (!isAlive(mainActivity)) {
      throw new AssertionError("EgcfFragmentActivity is not running");
    }
    mainActivity.pause();
    shadowOf(mainActivity.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
    mainActivity.resume();
    idle();
  }
}
