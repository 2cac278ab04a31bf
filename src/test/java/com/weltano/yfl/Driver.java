package com.weltano.yfl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.tools.UserPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: starts the stand-in server, opens screens, waits, taps and types. */
public final class Driver {

    private Driver() {
    }

    public static StandInServer server() {
        try {
            // The post record must be cleared before the server starts, or posts from the previous
            // test would still count as recent.
            forgetPosts();
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lifts the app's 30 s guard on posting the same URL again (a static map, else kept from test to test). */
    public static void forgetPosts() {
        try {
            // The field is looked up by name. If it is renamed, every test fails here with
            // IllegalStateException.
            java.lang.reflect.Field posted = com.weltano.yfl.tools.PostRequestTimer.class.getDeclaredField("STATUS");
            posted.setAccessible(true);
            ((java.util.Map<?, ?>) posted.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a step, until the condition holds; false after
     * about 30 s. A step runs at most 500 due tasks, so views that re-post themselves can't hold it.
     */
    public static boolean until(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 3000 steps: the 10 ms sleeps add up to about 30 s of wall time, while the looper
        // clock moves 3000 × 50 ms = 150 s.
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) return true;
            for (int k = 0; k < 500 && !looper.isIdle(); k++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            try {
                // The real sleep gives download and HTTP threads time to deliver their results to
                // the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last check after the final step.
        return condition.getAsBoolean();
    }

    /** Lets the screen settle: the looper runs for a while so that pending requests come back. */
    public static void settle() {
        final int[] n = {0};
        // The condition holds on its 41st call, so 40 steps run: 2 s of looper clock and about 400
        // ms of sleep.
        until(() -> ++n[0] > 40);
    }

    public static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Logs the user in as the app keeps a login: the application's user id and user.pref. */
    public static void loginAs(String userid, String username) {
        AppContext app = app();
        app.setUserId(userid);
        UserPreference preference = new UserPreference(app);
        preference.setId(userid);
        preference.setUserName(username);
        preference.commit();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says the text. */
    public static boolean toast(String text) {
        return until(() -> text.equals(toast()));
    }

    /** The root view of the dialog shown last (null when none). */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as none.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** Taps the text in the dialog shown last. */
    public static void dialogTap(String text) {
        find(dialog(), text).performClick();
    }

    /** Taps the toolbar menu item with the id, as BaseActivity's toolbar hands it on. */
    public static boolean menu(BaseActivity activity, int id) {
        return activity.onMenuItemClick(activity.getToolBar().getMenu().findItem(id));
    }

    /** The device's gallery holds one picture of the size, as the picker stand-in finds it. */
    public static void gallery(Context context, int size) throws IOException {
        File pic = new File(context.getFilesDir(), "pic" + size + ".png");
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", pic);
        // Any query to the "media" authority, whatever its uri or selection, answers one row whose
        // DATA column is the png's path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                rows.addRow(new Object[]{pic.getPath()});
                return rows;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** Taps the view that opens the single-picture picker and picks the gallery's picture. */
    public static void pick(View view) {
        view.performClick();
        // The picker must be a showing AlertDialog. Its first list item is then tapped.
        if (!until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())) {
            throw new AssertionError("no picture picker");
        }
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    }

    /** The intent a screen is opened with; extras as name, value pairs. */
    public static Intent intent(Class<?> type, Object... extras) {
        Bundle b = new Bundle();
        // Extras come in name, value pairs. An Integer value is put as an int and any other value
        // is cast to String. An odd count runs past the array.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) b.putInt((String) extras[i], (Integer) extras[i + 1]);
            else b.putString((String) extras[i], (String) extras[i + 1]);
        }
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtras(b);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Unlike DownloadTest's open, the screen isn't kept for teardown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen the app starts and opens it. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is saved as the
        // condition reads it.
        if (!until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return open(type, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts shown on the visible views under the root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The first visible view under the root whose text is the given one. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match, not just a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until every one of the texts shows under the root. */
    public static boolean shows(View root, String... texts) {
        return until(() -> {
            for (String text : texts) {
                if (find(root, text) == null) return false;
            }
            return true;
        });
    }

    /** Waits until the screen shows the texts; fails with what it shows. */
    public static void see(Activity activity, String... texts) {
        assertTrue(texts(root(activity)).toString(), shows(root(activity), texts));
    }

    /** Taps the text as a finger does: the nearest view around it that takes taps gets it. */
    public static void touch(Activity activity, String text) {
        assertTrue(text, shows(root(activity), text));
        View view = find(root(activity), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    public static void tap(Activity activity, String text) {
        // Unlike touch, this doesn't wait: the text must already show.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        view.performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
