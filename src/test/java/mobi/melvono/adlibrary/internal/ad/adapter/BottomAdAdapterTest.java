/*
 * Tests BottomAdAdapter and GuideAdManager end to end against a local HTTP server that serves a
 * 40000-byte APK and honours Range requests. Setup writes a guide feed file with two offers that
 * point at the server and carry the APK's MD5: a bottom offer in apk install mode and a flow_guide
 * offer in gp mode. ConfigManager is then pointed at that file. Each test loads a placement,
 * clicks it through GuideAdManager and reads the activity that was started. An installed package
 * shows a toast. A saved file that matches the MD5 is installed, and otherwise a gp offer opens
 * the market. An apk offer downloads with a notification and resumes from a saved size.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mobi.melvono.adlibrary.AdSdk;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.GuideAdManager;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.config.model.ApkAdInfo;
import mobi.melvono.adlibrary.internal.ad.data.AdItem;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.ad.setting.ConfigManager;
import mobi.melvono.adlibrary.internal.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class BottomAdAdapterTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();
    /**
     * The server's handler thread writes to this list, so it is a thread-safe list; it records
     * each request's Range header, or null when there is none.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final byte[] apk = new byte[40000];
    private HttpServer server;
    private int clicks;

    @Before
    public void serveFeedAndApk() throws Exception {
        // Fills the APK with a repeating pattern, so its MD5 is fixed and any shorter copy hashes
        // differently.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i % 251);
        AdSdk.init(context, "demo");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/game.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Keeps only the digits of the header as the start offset. For example, bytes=15000-
            // gives 15000, and the remaining 25000 bytes are sent with status 206; with no header,
            // the whole file is sent with 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            try (OutputStream out = ex.getResponseBody()) { out.write(apk, from, apk.length - from); }
        });
        server.start();
        // The template has two slots, the package suffix and the install mode; both offers share
        // the download URL and the MD5.
        String offer = "{\"packageName\":\"com.example.%s\",\"downloadUrl\":\"http://localhost:"
                + server.getAddress().getPort() + "/game.apk\",\"md5\":\"" + md5(apk) + "\",\"installMode\":\"%s\"}";
        File feed = tmp.newFile("guide.json");
        Files.writeString(feed.toPath(), "{\"bottom\":" + String.format(offer, "bottom", "apk")
                + ",\"flow_guide\":" + String.format(offer, "guide", "gp") + "}");
        // A file URI serves as the guide feed URL, so the feed itself needs no HTTP request.
        ConfigManager.getInstance(context).setGuideAdUrl(feed.toURI().toString());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private BottomAdAdapter load(String placement) {
        // Cleared so that each call within one test sees only its own callback.
        got.clear();
        BottomAdAdapter adapter = new BottomAdAdapter(context, new AdConfig(), placement);
        adapter.setAdLoadListener(new AdLoadListener() {
            // Records the loaded item's status instead of the adapter, so tests can compare plain
            // values.
            @Override public void onAdLoaded(AdAdapter a) { got.add(((AdItem) a.getAdData()).getStatus()); }
            @Override public void onAdError(AdError2 e) { got.add(e.code); }
        });
        adapter.setAdClickListener(() -> clicks++);
        adapter.loadAd(0, new AdConfig2());
        // Loading finishes off the test thread, so this polls until the first callback arrives.
        waitFor(() -> !got.isEmpty());
        return adapter;
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times at 10 ms, about five seconds in all, idling the main looper each
        // round so posted callbacks run; on timeout it returns quietly and leaves the failure to
        // the caller's asserts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            ShadowLooper.idleMainLooper();
        }
    }

    private Intent click(String placement) {
        GuideAdManager.getInstance(context).performClick(placement);
        // The activity is started after background work, so this waits for it instead of reading
        // it at once.
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        return shadowOf(context).getNextStartedActivity();
    }

    private static String md5(byte[] data) throws Exception {
        // Pads the unsigned digest to 32 lowercase hex digits, so leading zero bytes are kept.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void loadAnswersTheOfferOfThePlacementElseAnError() {
        load("bottom");
        // Each load gives one callback; the two offers report the statuses 13 and 14.
        assertEquals(List.of(13), got);
        load("flow_guide");
        assertEquals(List.of(14), got);
        load("nowhere");
        // A placement missing from the feed reports ERROR_NO_OFFER, compared here as a string
        // code.
        assertEquals(List.of(String.valueOf(GuideAdManager.ERROR_NO_OFFER)), got);
    }

    @Test
    public void clickInstalledToastsVerifiedLocalFileInstallsGpOpensMarket() throws Exception {
        load("flow_guide");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.guide";
        shadowOf(context.getPackageManager()).installPackage(installed);
        // With the package installed, the click shows a toast and starts nothing, and it does so
        // without waiting.
        GuideAdManager.getInstance(context).performClick("flow_guide");
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals("apk has been installed", ShadowToast.getTextOfLatestToast());
        shadowOf(context.getPackageManager()).deletePackage("com.example.guide");

        File local = tmp.newFile("guide.apk");
        Files.write(local.toPath(), Arrays.copyOf(apk, 10));
        // The saved path is stored under the package name; a 10-byte file fails the MD5 check, so
        // the gp offer falls back to the market link.
        PrefUtils.putString(context, "com.example.guide", local.getPath());
        assertEquals("market://details?id=com.example.guide", click("flow_guide").getDataString());

        // Now the file matches the MD5, so the click installs it from the stored path.
        Files.write(local.toPath(), apk);
        Intent install = click("flow_guide");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(local.getPath(), install.getData().getPath());
        // Each of the three performClick calls reaches the click listener, whichever branch it
        // took.
        assertEquals(3, clicks);
    }

    @Test
    public void clickApkDownloadsWithProgressThenInstalls() throws Exception {
        load("bottom");
        Intent install = click("bottom");
        File saved = new File(install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // One request with no Range header, since nothing had been saved before.
        assertEquals(Arrays.asList((String) null), ranges);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // The download posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void brokenDownloadResumesFromTheSavedSize() throws Exception {
        BottomAdAdapter adapter = load("bottom");
        ApkAdInfo offer = ((AdItem) adapter.getAdData()).getApkAdInfo();
        // The partial file must sit at the path the adapter will use for this offer.
        File saved = new File(adapter.getApkPath(offer));
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), Arrays.copyOf(apk, 15000));
        // The resume offset comes from the size saved under apk_size_ plus the package name; the
        // file holds the same 15000 bytes.
        PrefUtils.putLong(context, "apk_size_com.example.bottom", 15000);
        click("bottom");
        // Exactly one request, asking for the bytes from 15000 on, and the joined file must equal
        // the whole APK.
        assertEquals(List.of("bytes=15000-"), ranges);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
