/*
 * Checks the saved lines screen reached from the main menu's first row. It covers newest-first
 * order, the empty case that offers a new editor, and delete and rename from each row's context
 * menu. Each test grants permissions and starts MainActivity before writing any files, then opens
 * the list. Two tests recreate the activity through the same controller: one checks that the
 * restored list still acts on files, and one checks that it loads once revoked permissions are
 * granted again.
 */
package com.dalratix.ccuconfig;

import static com.dalratix.ccuconfig.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The saved lines list, deleting and renaming a line. */
@RunWith(RobolectricTestRunner.class)
public class AutoLapFragmentTest {
    /**
     * The controller is kept so a test can recreate, pause and resume the same activity; activity
     * is reassigned after a recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        grantPermissions();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The saved lines list that the recreated screen brings back, with no row tapped again. */
    private ListView restoredLines() {
        // recreate() rebuilds the activity, so the old reference is replaced. The list comes from
        // the fragment that the framework restores, not from a new tap.
        activity = controller.recreate().get();
        idle();
        return shownList(activity);
    }

    /**
     * row is an index among visible children, which matches the adapter position while the list
     * sits at the top.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * The long-press menu appears as an alert with items: 0 deletes and 1 renames, as the tests
     * below use them.
     */
    private void contextAction(ListView list, int row, int item) {
        list.showContextMenuForChild(list.getChildAt(row));
        idle();
        shadowOf(latestAlert()).clickOnItem(item);
        idle();
    }

    @Test
    public void listsSavedLinesNewestFirst() throws Exception {
        // Modified times of 1e9 and 2e9 ms decide the order, so "New" is row 0. Its date label
        // shows the Date text from the file.
        writeLine("Old", lineXml(35, 139, 35.001, 139.001, 17), 1_000_000_000L);
        writeLine("New", lineXml(36, 140, 36.001, 140.001, 17), 2_000_000_000L);
        ListView list = savedLines(activity);
        assertEquals(2, list.getCount());
        assertEquals("New", text(list, 0, R.id.fileNameTextView));
        assertEquals("Old", text(list, 1, R.id.fileNameTextView));
        assertEquals("2026-01-02 03:04:05", text(list, 0, R.id.dateTextView));
    }

    @Test
    public void firstStartWithNoDataOffersANewOne() {
        // With no data files the list is empty and an alert offers a new file. OK starts
        // DataEditActivity with no "AutoLapData" extra.
        ListView list = savedLines(activity);
        assertEquals(0, list.getCount());
        AlertDialog ask = latestAlert();
        assertEquals(activity.getString(R.string.msg_file_notfound), shadowOf(ask).getMessage());
        clickButton(ask, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataEditActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getSerializableExtra("AutoLapData"));
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        File file = writeLine("Gone", lineXml(35, 139, 35.001, 139.001, 17), 1_000_000_000L);
        ListView list = savedLines(activity);
        // Delete, then OK in the confirmation. The list reference dates from before the delete, so
        // a count of 0 shows that the adapter was refreshed in place.
        contextAction(list, 0, 0);
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(activity.getString(R.string.msg_delete_file_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void renameTakesAGoodNameAndRefusesABadOne() throws Exception {
        File file = writeLine("Before", lineXml(35, 139, 35.001, 139.001, 17), 1_000_000_000L);
        ListView list = savedLines(activity);
        // An empty name, parentheses and a pipe each give the fail toast and leave the file in
        // place. The toast is reset first so each check reads this attempt's toast.
        for (String bad : new String[] {"", "lap(1)", "a|b"}) {
            ShadowToast.reset();
            contextAction(list, 0, 1);
            enterText(bad);
            assertEquals(activity.getString(R.string.msg_rename_file_fail), ShadowToast.getTextOfLatestToast());
            assertTrue(file.exists());
        }

        // A valid name moves the file to After.xml and updates row 0's label.
        contextAction(list, 0, 1);
        enterText("After");
        assertEquals(activity.getString(R.string.msg_rename_file_success), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(new File(dataDir(), "After.xml").exists());
        assertEquals("After", text(list, 0, R.id.fileNameTextView));
    }

    @Test
    public void renameWorksOnTheListThatARecreatedScreenRestores() throws Exception {
        writeLine("Before", lineXml(35, 139, 35.001, 139.001, 17), 1_000_000_000L);
        savedLines(activity);
        ListView list = restoredLines();
        contextAction(list, 0, 1);
        enterText("After");
        assertTrue(new File(dataDir(), "After.xml").exists());
        assertEquals("After", text(list, 0, R.id.fileNameTextView));
    }

    @Test
    public void restoredListLoadsOncePermissionsAreGrantedAgain() throws Exception {
        writeLine("Kept", lineXml(35, 139, 35.001, 139.001, 17), 1_000_000_000L);
        savedLines(activity);
        // Permissions are denied before the recreate, so the restored list cannot load yet.
        // Granting them and pausing and resuming must fill the list view that was held from
        // before.
        shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
        ListView list = restoredLines();
        grantPermissions();
        controller.pause().resume();
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Kept", text(list, 0, R.id.fileNameTextView));
    }
}
