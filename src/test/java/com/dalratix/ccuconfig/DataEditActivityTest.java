/*
 * Drives the line editor, DataEditActivity, opened from a saved file, from a download or from the
 * "Create a new data" action. The tests check the fields, markers, polyline and camera that a
 * loaded line shows, and placing and removing a line. They also cover editing a coordinate through
 * its dialog, dragging markers, saving and reopening, and switching the map type. Coordinates show
 * six decimals and the distance shows metres with one decimal. Menu items follow the state: "New
 * line" appears only without a line and "Remove line" only with one. Each test grants permissions
 * and starts MainActivity first.
 */
package com.dalratix.ccuconfig;

import static com.dalratix.ccuconfig.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.dalratix.general.XMLProc;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

/** The line editor: opening, drawing, editing, dragging and saving a line, and the map type. */
@RunWith(RobolectricTestRunner.class)
public class DataEditActivityTest {
    private MainActivity main;

    @Before
    public void start() {
        grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private DataEditActivity openEditor(Intent intent) {
        // Builds the editor from the given intent through resume, as when the main screen's start
        // request is carried out.
        return Robolectric.buildActivity(DataEditActivity.class, intent).setup().get();
    }

    /** The editor as "Create a new data" opens it from the main screen. */
    private DataEditActivity newData() {
        // Row 0 opens the saved lines screen. Its "Create a new data" action records a start
        // intent, and the editor is built from it.
        tapRow(main.findViewById(R.id.listViewMenu), 0);
        clickAction(main, "Create a new data");
        return openEditor(shadowOf(main).getNextStartedActivity());
    }

    private static GoogleMap map(DataEditActivity editor) {
        return ((SupportMapFragment) editor.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void tappingASavedLineOpensIt() throws Exception {
        // The stored zoom of 17.5 is used as is, and the camera target is the midpoint of A and B.
        // A at 35, 139 and B at 35.001, 139.002 show a distance of 213.7 m and one red polyline.
        writeLine("Track A", lineXml(35.0, 139.0, 35.001, 139.002, 17.5f), 1_000_000_000L);
        tapRow(savedLines(main), 0);
        DataEditActivity editor = openEditor(shadowOf(main).getNextStartedActivity());

        assertEquals("Track A", field(editor, R.id.file_name));
        assertEquals("35.000000", field(editor, R.id.APointLatTxt));
        assertEquals("139.000000", field(editor, R.id.APointLngTxt));
        assertEquals("35.001000", field(editor, R.id.BPointLatTxt));
        assertEquals("139.002000", field(editor, R.id.BPointLngTxt));
        assertEquals("213.7", field(editor, R.id.distance));
        GoogleMap map = map(editor);
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(35.0005, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(139.001, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17.5f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void newLinePlacesABAroundTheCameraAndRemoveClearsIt() {
        DataEditActivity editor = newData();
        // A new editor shows the new-file name and empty fields, and it offers no "Remove line".
        assertEquals(editor.getString(R.string.new_file_name), field(editor, R.id.file_name));
        assertEquals("", field(editor, R.id.APointLatTxt));
        assertNull(optionsMenu(editor).findMenuItem("Remove line"));

        clickAction(editor, "New line");
        // The camera starts at 0, 0 with zoom 2: A and B sit 0.9 degrees below and above it.
        assertEquals("-0.900000", field(editor, R.id.APointLatTxt));
        assertEquals("-0.900000", field(editor, R.id.APointLngTxt));
        assertEquals("0.900000", field(editor, R.id.BPointLatTxt));
        assertEquals("0.900000", field(editor, R.id.BPointLngTxt));
        // Offsets of 0.9 degrees each way on both axes give 283355.7 m. Once a line exists, "New
        // line" leaves the menu.
        assertEquals("283355.7", field(editor, R.id.distance));
        assertEquals(2, map(editor).getMarkers().size());
        assertNull(optionsMenu(editor).findMenuItem("New line"));

        // Removing asks first. After OK the fields clear, the distance reads "0.000" with three
        // decimals, the markers go, and "New line" returns.
        clickAction(editor, "Remove line");
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", field(editor, R.id.APointLatTxt));
        assertEquals("0.000", field(editor, R.id.distance));
        assertTrue(map(editor).getMarkers().isEmpty());
        assertNotNull(optionsMenu(editor).findMenuItem("New line"));
    }

    private static void editField(DataEditActivity editor, int id, String value) {
        // Clicking a field opens a dialog fragment tagged "dialog"; the value is typed into its
        // field and confirmed with its OK button.
        editor.findViewById(id).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.codinate_val)).setText(value);
        dialog.getDialog().findViewById(R.id.coodOKBtn).performClick();
        idle();
    }

    @Test
    public void editingACoordinateChecksItsRange() {
        DataEditActivity editor = newData();
        clickAction(editor, "New line");
        // -0.5 is accepted and also moves the polyline's second point, which is B.
        editField(editor, R.id.BPointLatTxt, "-0.5");
        assertEquals("-0.500000", field(editor, R.id.BPointLatTxt));
        assertEquals(-0.5, map(editor).getPolylines().get(0).getPoints().get(1).latitude, 1e-9);

        // Reset so latestAlert reads this edit's alert. Latitude 85 is refused with the latitude
        // alert, and A keeps -0.9.
        ShadowAlertDialog.reset();
        editField(editor, R.id.APointLatTxt, "85");
        assertEquals(editor.getString(R.string.msg_wrong_latitude), shadowOf(latestAlert()).getMessage());
        assertEquals("-0.900000", field(editor, R.id.APointLatTxt));

        // A lone minus sign is not a number, so it brings the form alert and the field is left
        // unchanged.
        editField(editor, R.id.APointLngTxt, "-");
        assertEquals(editor.getString(R.string.msg_wrong_form), shadowOf(latestAlert()).getMessage());
        assertEquals("-0.900000", field(editor, R.id.APointLngTxt));
    }

    @Test
    public void draggingAMarkerMovesTheFields() {
        DataEditActivity editor = newData();
        clickAction(editor, "New line");
        // dragMarker moves the marker found at the first position. B moved to -0.899 sits 157.4 m
        // from A, and the map still has two markers and one polyline.
        map(editor).dragMarker(new LatLng(0.9, 0.9), new LatLng(-0.899, -0.899));
        assertEquals("-0.899000", field(editor, R.id.BPointLatTxt));
        assertEquals("-0.899000", field(editor, R.id.BPointLngTxt));
        assertEquals("157.4", field(editor, R.id.distance));
        assertEquals(2, map(editor).getMarkers().size());
        assertEquals(1, map(editor).getPolylines().size());

        // A drag to latitude 85 is not refused the way typed input is: the field takes the value
        // but turns red, and Save then stops with the record line error.
        map(editor).dragMarker(new LatLng(-0.9, -0.9), new LatLng(85, 10));
        assertEquals("85.000000", field(editor, R.id.APointLatTxt));
        assertEquals(Color.RED, ((EditText) editor.findViewById(R.id.APointLatTxt)).getCurrentTextColor());
        clickAction(editor, "Save");
        assertEquals(editor.getString(R.string.msg_record_line_error), shadowOf(latestAlert()).getMessage());
    }

    @Test
    public void saveWritesTheLineThatReopensAsSaved() throws Exception {
        // Saving a fresh line as "Home" writes Home.xml with a single Data node. Values are
        // written as Java double text, so A's latitude is "-0.9", and the untouched camera at 0, 0
        // with zoom 2 is stored as "0.0" and "2.0".
        DataEditActivity editor = newData();
        clickAction(editor, "New line");
        clickAction(editor, "Save");
        enterText("Home");
        assertEquals(editor.getString(R.string.msg_file_save_complete), ShadowToast.getTextOfLatestToast());

        File saved = new File(dataDir(), "Home.xml");
        LinkedHashMap<String, String> node = new XMLProc().parseXMLString(
                new String(Files.readAllBytes(saved.toPath()), "UTF-8")).get(0);
        assertEquals("Data", node.get("NODE_NAME"));
        assertEquals("-0.9", node.get("APointLat"));
        assertEquals("0.9", node.get("BPointLng"));
        assertEquals("0.0", node.get("MapLat"));
        assertEquals("2.0", node.get("MapZoom"));

        // A new main screen lists the file, and tapping it reopens the editor with the same
        // coordinates and distance.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(savedLines(main), 0);
        DataEditActivity reopened = openEditor(shadowOf(main).getNextStartedActivity());
        assertEquals("Home", field(reopened, R.id.file_name));
        for (int id : new int[] {R.id.APointLatTxt, R.id.APointLngTxt, R.id.BPointLatTxt, R.id.BPointLngTxt, R.id.distance}) {
            assertEquals(field(editor, id), field(reopened, id));
        }
    }

    @Test
    public void saveRefusesAShortLineAndABadName() {
        DataEditActivity editor = newData();
        // Saving with no line gives the not-drawn alert, and a slash in the name gives the
        // filename alert.
        clickAction(editor, "Save");
        assertEquals(editor.getString(R.string.msg_not_draw_line), shadowOf(latestAlert()).getMessage());

        clickAction(editor, "New line");
        clickAction(editor, "Save");
        enterText("a/b");
        assertEquals(editor.getString(R.string.msg_filename_error), shadowOf(latestAlert()).getMessage());

        // Moving B to -0.9, -0.8999 leaves it 0.0001 degrees of longitude from A, and Save refuses
        // that as too short. The data folder was never created, which shows that none of the three
        // attempts wrote a file.
        editField(editor, R.id.BPointLatTxt, "-0.9");
        editField(editor, R.id.BPointLngTxt, "-0.8999");
        clickAction(editor, "Save");
        assertEquals(editor.getString(R.string.msg_wrong_distance), shadowOf(latestAlert()).getMessage());
        assertFalse(dataDir().exists());
    }

    @Test
    public void changeFlipsTheMapType() {
        DataEditActivity editor = newData();
        // Each "Change" toggles the type: from normal to satellite, then back to normal.
        clickAction(editor, "Change");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(editor).getMapType());
        clickAction(editor, "Change");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(editor).getMapType());
    }
}
