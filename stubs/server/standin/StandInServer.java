package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (test code, not part of the app), run in-process on this machine:
 * HTTP on 127.0.0.1:8787 for the URLs of urlconfig.plist, HTTPS on 127.0.0.1:443 for the pack host
 * packs.example that the code names (tests map that name here with -Djdk.net.hosts.file and trust
 * the key of target/standin/keystore.p12, both made by tools/android-build).
 * <p>
 * A test calls {@code StandInServer server = StandInServer.start();}, prepares and reads the state of
 * its services ({@link #content}, {@link #reviews}, {@link #push}, {@link #sync},
 * {@link #reservations}, {@link #matchmaking}, {@link #pages}) and calls {@link #stop()} at the end.
 * A start stops a server that is still running in this JVM, also one started from another class
 * loader (each Robolectric sandbox has its own).
 */
public final class StandInServer {

    public static final int HTTP_PORT = 8787;
    public static final int HTTPS_PORT = 443;
    /** Key store of the HTTPS server; the system property standin.keystore may name another. */
    static final String KEYSTORE = "target/standin/keystore.p12";
    static final String KEYSTORE_PASSWORD = "standin";
    private static final String RUNNING = "standin.server.stop";

    private static StandInServer current;

    public final ContentService content = new ContentService();
    public final ReviewService reviews = new ReviewService();
    public final PushService push = new PushService();
    public final FavouriteSyncService sync = new FavouriteSyncService();
    public final ReservationService reservations = new ReservationService();
    public final MatchmakingService matchmaking = new MatchmakingService();
    public final PagesService pages = new PagesService(sync);

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Runnable stopper = this::shutdown;

    private StandInServer() throws IOException, GeneralSecurityException {
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext("/content/", content);
        http.createContext("/reviews", reviews);
        http.createContext("/push/", push);
        http.createContext("/sync/", sync);
        http.createContext("/reservations/", reservations);
        http.createContext("/matchmaking/", matchmaking);
        http.createContext("/rss/", pages);
        http.createContext("/pages/", pages);
        http.setExecutor(executor);
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (IOException | GeneralSecurityException e) {
            http.stop(0);
            throw e;
        }
        https.createContext("/eccpack/", content.packHost);
        https.setExecutor(executor);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", KEYSTORE))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Starts a new server with empty state, after stopping the one running in this JVM. */
    public static synchronized StandInServer start() throws IOException, GeneralSecurityException {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        StandInServer server = new StandInServer();
        server.http.start();
        server.https.start();
        current = server;
        System.getProperties().put(RUNNING, server.stopper);
        return server;
    }

    /** The server last started from this class loader, or null. */
    public static synchronized StandInServer current() {
        return current;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            System.getProperties().remove(RUNNING, stopper);
            shutdown();
        }
    }

    private void shutdown() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }
}
