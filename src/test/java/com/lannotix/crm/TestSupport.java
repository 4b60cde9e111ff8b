package com.lannotix.crm;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import devin.com.picturepicker.javabean.PictureItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the backend stand-in on a free port as the app's HTTP proxy, sign-in, and waiting for answers. */
public class TestSupport {
    /** The host of the H5 pages that the WebView screens load. */
    public static final String HOST = "http://crm.app.example/";
    public final BackendServer server;

    public TestSupport() throws Exception {
        server = new BackendServer("stubs/server/data", System.out);
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // the app targets SDK 22: the manifest's permissions are granted at install
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Plays the phone's part once a screen is up (MyApplication follows the location from the first screen on): the
     * position and its geocoded address; MyApplication then sends its LOCATION broadcast. */
    public static void setLocation(double latitude, double longitude, String addressLine) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, addressLine);
        shadowOf((Geocoder) ReflectionHelpers.getField(app, "geocoder")).setFromLocation(List.of(address));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a view and lets the main looper run what the tap posted (ButterKnife re-enables clicks that way). */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the H5 page's part: calls a method of the JavaScript interface the screen registered under that name. */
    public static void callBridge(android.webkit.WebView web, String name, String method, Object... args) {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** Signs a seeded user in through LoginActivity, which stores the session as it does on a phone. */
    public void signIn(String user, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens a test started earlier are not the one this sign-in starts
        }
        click(login.findViewById(R.id.login_denglu));
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** Opens a screen with the intent its caller gives it (created, started, resumed). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's WebView: the view of that id, or the one inside it where it is a PullToRefreshWebView. */
    public static WebView web(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof PullToRefreshWebView ? ((PullToRefreshWebView) view).getRefreshableView() : (WebView) view;
    }

    /** The URL (or javascript: call) that the WebView loaded last. */
    public static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The next screen started, checked to be of the given class. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Waits for a popup window to be shown and returns the latest one. */
    public static PopupWindow popup() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Plays the page's alert(): the screen answers with its own confirm dialog, returned here. */
    public static Dialog alert(WebView web) {
        shadowOf(web).getWebChromeClient().onJsAlert(web, lastUrl(web), "", new JsResult(result -> { }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The text that the screen's TextView of that id shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text that the dialog's TextView of that id shows. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The latest toast's text, once the main looper has run what was posted to it. */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The title and the state (or read flag) that the list's row on screen at that position shows (item_liebiao). */
    public static String row(ListView rows, int position) {
        shadowOf(rows).populateItems();
        View v = rows.getChildAt(position - rows.getFirstVisiblePosition());
        return ((TextView) v.findViewById(R.id.item_liebiao_title)).getText() + " " + ((TextView) v.findViewById(R.id.item_liebiao_state)).getText();
    }

    /** Plays the picture picker's part: the add cell of the grid, then the picked picture handed back. */
    public static void pickPicture(Activity screen) throws Exception {
        File file = new File(screen.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GridView grid = screen.findViewById(R.id.img_show);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        PictureItem item = new PictureItem();
        item.pictureAbsPath = file.getPath();
        ArrayList<PictureItem> picked = new ArrayList<>(List.of(item));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_pick_pictures", picked));
    }

    /** Gives the phone a camera app and its media provider: the camera then writes its photo to the file path of the
     * capture intent's EXTRA_OUTPUT. */
    public static void setUpCamera() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The phone's media provider, which Android asks to scan a camera's file output (apps targeting SDK < 30). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The requests sent to a path (ending so), in the order they came. */
    public List<BackendServer.Request> sent(String pathEnd) {
        List<BackendServer.Request> out = new ArrayList<>();
        for (BackendServer.Request r : server.requests) if (r.path.endsWith(pathEnd)) out.add(r);
        return out;
    }

    /** Waits for a request to a path (ending so) and returns the last one. */
    public BackendServer.Request request(String pathEnd) {
        waitFor(() -> server.requests.stream().anyMatch(r -> r.path.endsWith(pathEnd)));
        return server.requests.stream().filter(r -> r.path.endsWith(pathEnd)).reduce((a, b) -> b).get();
    }
}
