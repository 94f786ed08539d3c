package net.selvebex.selvebex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The department/group/school chooser (typing searches the server, a pick goes to the callback)
 * and the location chooser (popular cities, "More...", a pick), both overlays of the main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UiChoosersTest {

    /** Records the chooser's calls in order, as "select:mode:value" etc. */
    static class Recorder implements ChooseDeptGroupSchool.SearchSelectionCallback {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSelect(int searchMode, String selection, View hostView) {
            calls.add("select:" + searchMode + ":" + selection);
        }

        @Override
        public void onCancel(View hostLayout) {
            calls.add("cancel");
        }

        @Override
        public void onSelectWithShortName(int searchMode, String selection, String shortSchoolName, View hostView) {
            calls.add("short:" + searchMode + ":" + selection + ":" + shortSchoolName);
        }
    }

    private SelvebexMainActivity activity;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /** Opens the chooser in the mode, as the connect filters do, and types the query. */
    private ChooseDeptGroupSchool search(int mode, String query) {
        final ChooseDeptGroupSchool chooser = activity.deptGroupChooser;
        chooser.setVisibility(View.VISIBLE);
        chooser.setMode(mode);
        chooser.setCallback(recorder);
        ((EditText) chooser.findViewById(R.id.search_field)).setText(query);
        return chooser;
    }

    private static void awaitRows(final ChooseDeptGroupSchool chooser, final int count) {
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chooser.adapter.getCount() == count;
            }
        });
    }

    private static void pick(View chooser, int position) {
        ListView list = (ListView) chooser.findViewById(R.id.entries_list);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    private static String rowText(View chooser, int position, int textId) {
        ListView list = (ListView) chooser.findViewById(R.id.entries_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void typingSearchesDepartmentsAndAPickIsReturned() {
        TestServer.reply("GET", "departments_search/Mat", 200,
                "{\"department_names\":[\"Math\",\"Materials Science\"]}");
        activity = AppDriver.startSignedIn();

        ChooseDeptGroupSchool chooser = search(0, "Mat");
        awaitRows(chooser, 2);

        assertEquals("Find a Department",
                ((TextView) chooser.findViewById(R.id.chooser_title)).getText().toString());
        assertEquals("Materials Science", rowText(chooser, 1, R.id.search_result_value));
        pick(chooser, 1);
        assertEquals(Arrays.asList("short:0:Materials Science:null", "select:0:Materials Science"),
                recorder.calls);
    }

    @Test
    public void aSchoolPickCarriesTheShortNameOfItsRow() {
        TestServer.reply("GET", "schools_search/Boston", 200,
                "{\"school_names\":[\"Boston College\",\"Boston University\"],"
                        + "\"short_school_names\":[\"BC\",\"BU\"]}");
        activity = AppDriver.startSignedIn();

        ChooseDeptGroupSchool chooser = search(2, "Boston");
        awaitRows(chooser, 2);
        pick(chooser, 1);

        assertEquals(Arrays.asList("short:2:Boston University:BU", "select:2:Boston University"),
                recorder.calls);
    }

    @Test
    public void aRefusedGroupSearchShowsTheServersMessageAndEmptiesTheList() {
        TestServer.reply("GET", "groups_search/Chess", 200, "{\"group_names\":[\"Chess Club\"]}");
        TestServer.reply("GET", "groups_search/x", 400, "{\"message\":\"Type at least 2 letters\"}");
        activity = AppDriver.startSignedIn();

        ChooseDeptGroupSchool chooser = search(1, "Chess");
        awaitRows(chooser, 1);
        ((EditText) chooser.findViewById(R.id.search_field)).setText("x");
        awaitRows(chooser, 0);

        assertEquals("Type at least 2 letters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backCancelsTheOpenChooser() {
        activity = AppDriver.startSignedIn();
        ChooseDeptGroupSchool chooser = search(0, "");

        activity.onBackPressed();

        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals(Arrays.asList("cancel"), recorder.calls);
    }

    @Test
    public void theLocationChooserListsPopularCitiesThenAllAndReturnsAPick() throws Exception {
        JSONObject vital = AppDriver.vital();
        JSONObject cities = new JSONObject(AppDriver.fixture("ui_cities.json"));
        vital.put("popular_cities", cities.getJSONArray("popular"));
        vital.put("all_cities", cities.getJSONArray("all"));
        activity = AppDriver.startSignedInWithVital(vital.toString());
        ChooseLocation chooser = activity.locationChooser;
        chooser.setCallback(recorder);
        chooser.setVisibility(View.VISIBLE);
        View popular = chooser.findViewById(R.id.popular_cities_button);
        ListView list = (ListView) chooser.findViewById(R.id.entries_list);

        popular.performClick();

        assertEquals(View.GONE, popular.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Boston", rowText(chooser, 0, R.id.location_name));
        assertEquals("120", rowText(chooser, 0, R.id.location_num_students));
        View more = list.getAdapter().getView(2, null, list);
        assertEquals("More...", ((TextView) more.findViewById(R.id.location_name)).getText().toString());

        more.performClick();

        assertEquals(View.VISIBLE, popular.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        pick(chooser, 2);
        assertEquals(Arrays.asList("select:3:Chicago"), recorder.calls);
    }
}
