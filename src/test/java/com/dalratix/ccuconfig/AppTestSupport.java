/*
 * Drives the app through Robolectric the way a user would: granting the storage and location
 * permissions, writing saved line files into the external data folder, tapping list rows and menu
 * actions, typing into dialogs and confirming them. Each step that posts UI work ends by idling
 * the main looper, so a caller can assert right after it. idleUntil handles answers that take real
 * time to arrive: it keeps idling until a condition holds or 15 seconds pass. setUnitAddress goes
 * through the Settings screen's own address row and dialog.
 */
package com.dalratix.ccuconfig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the tests do as a person would: grant, tap, type, wait for the unit. */
final class AppTestSupport {
    /**
     * The four permissions that Utils.storagePermissionIsGranted and locationPermissionIsGranted
     * check together; tests grant or deny this same list.
     */
    static final String[] PERMISSIONS = {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE,
            permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    static File dataDir() {
        return new File(Environment.getExternalStorageDirectory(), "CCUConfig/Data");
    }

    /**
     * Creates missing folders, then writes the XML as UTF-8 to "<name>.xml". It sets the modified
     * time last, and the saved lines list orders rows by that time. The file is returned so a test
     * can later check whether it still exists.
     */
    static File writeLine(String name, String xml, long modified) throws Exception {
        File file = new File(dataDir(), name + ".xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(modified);
        return file;
    }

    /**
     * Builds one saved line in the two-level form that XMLProc reads: an AutoLapData root with one
     * Data node. The map centre is the midpoint of A and B, so A 35, 139 and B 35.001, 139.002
     * centre near 35.0005, 139.001. Doubles are appended by Java's string conversion, so 35 is
     * written as "35.0".
     */
    static String lineXml(double aLat, double aLng, double bLat, double bLng, float zoom) {
        return "<?xml version='1.0' encoding='UTF-8' ?><AutoLapData><Data><Date>2026-01-02 03:04:05</Date>"
                + "<APointLat>" + aLat + "</APointLat><APointLng>" + aLng + "</APointLng>"
                + "<BPointLat>" + bLat + "</BPointLat><BPointLng>" + bLng + "</BPointLng>"
                + "<MapLat>" + (aLat + bLat) / 2 + "</MapLat><MapLng>" + (aLng + bLng) / 2 + "</MapLng>"
                + "<MapZoom>" + zoom + "</MapZoom></Data></AutoLapData>";
    }

    /**
     * Runs the tasks now due on the main looper, so that posted UI work and dialog callbacks
     * finish before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the unit's answers come in. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles and then sleeps 20 ms, giving other threads time to answer. The last
        // idle and assert make a time-out fail with "timed out" instead of passing silently.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The options menu that the activity builds, as the action bar would ask for it. */
    static RoboMenu optionsMenu(Activity activity) {
        // A fresh menu is built on each call, so it shows the items that the activity offers in
        // its current state.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void clickAction(Activity activity, String title) {
        // Items are found by their visible title; a title that the current menu lacks gives null.
        RoboMenuItem item = optionsMenu(activity).findMenuItem(title);
        item.click();
        idle();
    }

    static void tapRow(ListView list, int position) {
        idle();
        // getChildAt counts only the row views on screen, so the adapter position is offset by the
        // first visible position. performItemClick then fires the list's item listener as a tap
        // would.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The list of the screen that the main screen shows in its content frame. */
    static ListView shownList(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.listView);
    }

    /** The saved lines list, from the main screen's auto-lap row. */
    static ListView savedLines(MainActivity main) {
        // Row 0 of the main menu list opens the saved lines screen.
        tapRow(main.findViewById(R.id.listViewMenu), 0);
        return shownList(main);
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Types into the text dialog's field and taps OK. */
    static void enterText(String text) {
        AlertDialog dialog = latestAlert();
        ((EditText) firstOf(shadowOf(dialog).getView(), EditText.class)).setText(text);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The text that a view of the activity shows. */
    static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pre-order, depth-first search: the view itself if it matches, otherwise the first match
     * among its children in index order, otherwise null.
     */
    static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Points the app at the unit's stand-in through the Settings screen's own dialog. */
    static void setUnitAddress(String address) {
        // setup() carries the screen through create, start and resume so that its rows exist. Row
        // 1 is the address row, and tapping it opens the text dialog.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapRow(settings.findViewById(R.id.listview), 1);
        enterText(address);
        settings.finish();
    }
}
