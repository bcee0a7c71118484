package com.dalratix.ccuconfig;

import static com.dalratix.ccuconfig.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.dalratix.ccuconfig.fragment.AutoLapFragment;
import com.dalratix.ccuconfig.fragment.LoggingModeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main screen's menu and the permissions that the auto-lap screen needs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView menu;

    @Before
    public void start() {
        // Set before the activity is built, so it is already in place when setup() takes the
        // activity through create, start and resume.
        setUnitAddress("127.0.0.1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = activity.findViewById(R.id.listViewMenu);
    }

    /**
     * Screens are looked up in the framework fragment manager; this gives null while no row's
     * screen has been placed.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void tappingARowShowsItsScreenAndActions() {
        RoboMenu actions = optionsMenu(activity);
        // Before any row is tapped, the create action is hidden.
        assertFalse(actions.findMenuItem("Create a new data").isVisible());

        tapRow(menu, 1);
        assertTrue(shown() instanceof LoggingModeFragment);
        actions = optionsMenu(activity);
        assertFalse(actions.findMenuItem("Get CCU Record Line").isVisible());
        assertFalse(actions.findMenuItem("Create a new data").isVisible());

        // With the permissions already held, tapping the auto-lap row opens its screen at once
        // instead of requesting them.
        grantPermissions();
        tapRow(menu, 0);
        assertTrue(shown() instanceof AutoLapFragment);
        actions = optionsMenu(activity);
        assertTrue(actions.findMenuItem("Get CCU Record Line").isVisible());
        assertTrue(actions.findMenuItem("Create a new data").isVisible());
        int selected = activity.getResources().getColor(R.color.background_selected_color);
        // Row 0 now has the selected colour while row 1, tapped earlier, is back to 0
        // (transparent), so only one row keeps the highlight.
        assertEquals(selected, ((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) menu.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void autoLapRowAsksForPermissionsAndShowsTheListOnceGranted() {
        tapRow(menu, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // A request alone does not open the screen.
        assertNull(shown());

        grantPermissions();
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so this result
        // grants every permission.
        int[] granted = new int[PERMISSIONS.length];
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, granted);
        idle();
        assertTrue(shown() instanceof AutoLapFragment);
        assertNotNull(shown().getView().findViewById(R.id.listView));
    }

    @Test
    public void deniedPermissionsExplainOrPointToTheSettings() {
        tapRow(menu, 0);
        // Only the first permission is refused; the other three entries are 0, which means
        // granted.
        int[] denied = {PackageManager.PERMISSION_DENIED, 0, 0, 0};
        activity.onRequestPermissionsResult(0, PERMISSIONS, denied);
        idle();
        assertNull(shown());
        // The rationale flag is still false here, so the denial shows the "permission_error"
        // dialog, and its positive button opens this app's details page in the system settings.
        clickButton(dialog("permission_error"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once a rationale should be shown, a denial gives a toast instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        activity.onRequestPermissionsResult(0, PERMISSIONS, denied);
        assertEquals(activity.getString(R.string.permission_toast_notify_access_failure), ShadowToast.getTextOfLatestToast());

        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        tapRow(menu, 0);
        // In this state a tap records no new request; it shows the "permission_confirm" dialog,
        // and only confirming it sends a fresh request.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        clickButton(dialog("permission_confirm"), DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertNull(shown());
    }

    /**
     * Dialogs live in the support fragment manager under their tag, unlike the screens checked
     * through shown().
     */
    private AlertDialog dialog(String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
