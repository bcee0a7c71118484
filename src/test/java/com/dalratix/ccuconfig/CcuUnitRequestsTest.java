package com.dalratix.ccuconfig;

import static com.dalratix.ccuconfig.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.ccu.CcuUnitServer;

/**
 * Uploading and downloading the line, the logging mode and the unit address setting: what the app
 * reads from and writes to the unit's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CcuUnitRequestsTest {
    private CcuUnitServer unit;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Order matters here: the server runs and the address is saved before MainActivity is
        // built.
        unit = new CcuUnitServer();
        unit.start();
        setUnitAddress("127.0.0.1");
        grantPermissions();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        unit.stop();
    }

    private static boolean toastIs(String text) {
        // The literal is the receiver, so this is false rather than throwing while no toast has
        // appeared yet.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean alertIs(String text) {
        // False while no alert exists. String.valueOf turns the CharSequence message into text for
        // the comparison.
        AlertDialog alert = latestAlert();
        return alert != null && text.equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    @Test
    public void settingsKeepsAValidAddressOnly() {
        // A valid dotted address gives a "Save ok" toast. It is stored in the "settings"
        // preferences under the label string as key, and it shows as the row's second line.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listview);
        tapRow(rows, 1);
        enterText("127.0.0.1");
        assertEquals("Save ok", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", settings.getSharedPreferences("settings", 0)
                .getString(settings.getString(R.string.lbl_option_ip_address), null));
        assertEquals("127.0.0.1", ((TextView) rows.getChildAt(1).findViewById(R.id.second_text)).getText().toString());

        // Three parts, a four-digit part, an empty part and letters each bring the wrong-address
        // alert, while getIpAddress keeps the last good value.
        for (String bad : new String[] {"1.2.3", "1.2.3.4567", "1..2.3", "a.b.c.d"}) {
            tapRow(rows, 1);
            enterText(bad);
            assertEquals(settings.getString(R.string.msg_option_ip_address_wrong), shadowOf(latestAlert()).getMessage());
            assertEquals("127.0.0.1", SettingActivity.getIpAddress());
        }
    }

    private ListView openLoggingMode() {
        // Row 1 of the main menu opens the logging mode list.
        tapRow(main.findViewById(R.id.listViewMenu), 1);
        return shownList(main);
    }

    @Test
    public void loggingModeShowsTheUnitsMode() throws Exception {
        // A stored mode of "sd" shows as row 0 checked once the receive toast appears.
        unit.store("<configurations><logging-mode><select>manual</select><mode>sd</mode></logging-mode></configurations>");
        ListView modes = openLoggingMode();
        idleUntil(() -> toastIs(main.getString(R.string.msg_modereceive_ok)));
        assertEquals(0, modes.getCheckedItemPosition());

        // With the server down, pause and resume read the mode again. The read ends in the
        // bad-network toast, and the checked row is then 1.
        unit.stop();
        controller.pause().resume();
        idleUntil(() -> toastIs(main.getString(R.string.errmsg_bad_network)));
        assertEquals(1, modes.getCheckedItemPosition());
        unit.start();
    }

    private String unitMode() {
        // The mode text of the first logging-mode node that the server holds.
        return unit.nodes("logging-mode").get(0).get("mode");
    }

    @Test
    public void tappingAModeSetsTheUnit() throws Exception {
        ListView modes = openLoggingMode();
        idleUntil(() -> toastIs(main.getString(R.string.msg_modereceive_ok)));
        // Cleared so the next wait matches the setting toast, not the receive toast left over from
        // opening the list.
        ShadowToast.reset();

        // Row 0 sets "sd" and row 1 sets "hd"; the select value is still "manual" afterwards.
        tapRow(modes, 0);
        idleUntil(() -> "sd".equals(unitMode()) && toastIs(main.getString(R.string.msg_modesetting_ok)));
        tapRow(modes, 1);
        idleUntil(() -> "hd".equals(unitMode()));
        assertEquals("manual", unit.nodes("logging-mode").get(0).get("select"));
    }

    private DataEditActivity editorWithLine() {
        // The intent carries no extra, so the editor opens empty; "New line" then gives it A and B
        // points to upload.
        Intent intent = new Intent(main, DataEditActivity.class);
        DataEditActivity editor = Robolectric.buildActivity(DataEditActivity.class, intent).setup().get();
        clickAction(editor, "New line");
        return editor;
    }

    private static double coordinate(DataEditActivity editor, int id) {
        // Parses the field's text so it can be compared with the numbers the server received.
        return Double.parseDouble(field(editor, id));
    }

    @Test
    public void uploadSendsTheLineToTheUnit() throws Exception {
        DataEditActivity editor = editorWithLine();
        clickAction(editor, "Upload");
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> alertIs(editor.getString(R.string.msg_send_data_success)));
        // The upload arrives as two record-line nodes, A then B, each with a latitude and
        // longitude equal to the editor's fields.
        List<Map<String, String>> line = unit.nodes("record-line");
        assertEquals(2, line.size());
        assertEquals(coordinate(editor, R.id.APointLatTxt), Double.parseDouble(line.get(0).get("latitude")), 0);
        assertEquals(coordinate(editor, R.id.APointLngTxt), Double.parseDouble(line.get(0).get("longitude")), 0);
        assertEquals(coordinate(editor, R.id.BPointLatTxt), Double.parseDouble(line.get(1).get("latitude")), 0);
        assertEquals(coordinate(editor, R.id.BPointLngTxt), Double.parseDouble(line.get(1).get("longitude")), 0);

        // With the server stopped, the same steps end in the send-fail alert.
        unit.stop();
        clickAction(editor, "Upload");
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> alertIs(editor.getString(R.string.msg_send_data_fail)));
        unit.start();
    }

    private void downloadFromTheUnit() {
        // Row 0 opens the saved lines screen, whose menu offers the download. Alerts are cleared
        // first so latestAlert is the confirmation that this action opens.
        tapRow(main.findViewById(R.id.listViewMenu), 0);
        ShadowAlertDialog.reset();
        clickAction(main, "Get CCU Record Line");
        assertEquals(main.getString(R.string.msg_receive_data), shadowOf(latestAlert()).getMessage());
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void downloadOpensTheUnitsLine() throws Exception {
        // The two record-line-node entries become points A and B in that order.
        unit.store("<configurations><record-line-node><longitude>139.0</longitude><latitude>35.0</latitude>"
                + "</record-line-node><record-line-node><longitude>139.002</longitude><latitude>35.001</latitude>"
                + "</record-line-node></configurations>");
        downloadFromTheUnit();
        // Waits until the download starts another screen, then builds the editor from that very
        // intent. Its name label shows receive_file_name on a blue background.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        DataEditActivity editor = Robolectric.buildActivity(DataEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView name = editor.findViewById(R.id.file_name);
        assertEquals(editor.getString(R.string.receive_file_name), name.getText().toString());
        assertEquals(Color.BLUE, ((ColorDrawable) name.getBackground()).getColor());
        assertEquals(35.0, coordinate(editor, R.id.APointLatTxt), 0);
        assertEquals(139.002, coordinate(editor, R.id.BPointLngTxt), 0);
        // 213.7 m between A and B gives zoom 17.
        SupportMapFragment map = (SupportMapFragment) editor.getSupportFragmentManager().findFragmentById(R.id.map);
        assertEquals(17f, map.getMap().getCameraPosition().zoom, 0f);
    }

    @Test
    public void downloadWithNoLineOnTheUnitFails() throws Exception {
        // Nothing is stored on the server in this test, so the download ends in the receive-fail
        // alert and no screen is started.
        downloadFromTheUnit();
        idleUntil(() -> alertIs(main.getString(R.string.msg_receive_data_fail)));
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }
}
