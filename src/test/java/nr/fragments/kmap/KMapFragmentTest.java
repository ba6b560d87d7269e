/*
 * Drives the Karnaugh-map screen as a user would: taps on cells, clicks on buttons and answer
 * cards, and renames of variables. groupField reads each group's private fields by reflection,
 * giving cell rectangles and minterm ids to aim taps and the selected flags to check highlights.
 * After a convert, cards reads each answer card back as its type and term. Tests that need access
 * set the usage balance to its limit, and noAccess sets it back to zero after each test.
 */
package nr.fragments.kmap;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import app.ads.usage.UsageThreshold;
import logic.views.KMap;
import logic.views.TruthTableView;
import nr.activities.InAppPurchaseActivity;
import nr.activities.MainActivity;
import nr.fragments.truthtable.TruthTableCircuitFragment;
import nrapps.android.digitalcalculator.R;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KMapFragmentTest {

    @After
    public void noAccess() {
        UsageThreshold.setBalance(0);
    }

    /** A field of each of the map's cell groups, read from the KMap's own geometry. */
    private static List<Object> groupField(KMap map, String name) throws Exception {
        // groups is an array with one object per group; the list keeps that order, so get(0) is
        // the first group and get(1) the second.
        Field groups = KMap.class.getDeclaredField("groups");
        groups.setAccessible(true);
        List<Object> out = new ArrayList<>();
        for (Object group : (Object[]) groups.get(map)) {
            Field f = group.getClass().getDeclaredField(name);
            f.setAccessible(true);
            out.add(f.get(group));
        }
        return out;
    }

    /** A finger tap (down, up) at the given point of the map. */
    static void tap(KMap map, float x, float y) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 40 ms after the down at the same point, with no movement between them;
        // idling then runs what the tap posted.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the centre of the cell standing for each minterm (a 2-4 variable map: one group). */
    static void tapCells(KMap map, int... minterms) throws Exception {
        // Only group 0 is read, so cells of later groups are not reached here. A minterm listed
        // twice is tapped twice, stepping that cell's value on twice.
        int[] ids = (int[]) groupField(map, "mintermIds").get(0);
        RectF[] rects = (RectF[]) groupField(map, "cellRects").get(0);
        for (int m : minterms) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == m) tap(map, rects[i].centerX(), rects[i].centerY());
            }
        }
    }

    private static TreeSet<Integer> highlighted(KMap map) throws Exception {
        int[] ids = (int[]) groupField(map, "mintermIds").get(0);
        boolean[] selected = (boolean[]) groupField(map, "selected").get(0);
        TreeSet<Integer> out = new TreeSet<>();
        // selected runs parallel to mintermIds; a TreeSet gives the ids sorted for comparison.
        for (int i = 0; i < ids.length; i++) if (selected[i]) out.add(ids[i]);
        return out;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling 200 ms of looper time also runs work the click delays by up to that long.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Each answer card as "type text". */
    private static List<String> cards(Activity a) {
        ViewGroup list = a.findViewById(R.id.ansList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            out.add(((TextView) c.findViewById(R.id.ansType)).getText() + " "
                    + ((TextView) c.findViewById(R.id.ansMinterms)).getText());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static KMap openMap(MainActivity main, int row) {
        // Row 1 of the list opens the three-variable map with X, Y and Z; row 3 opens a map with a
        // second group of cells.
        AppHost.tapHomeRow(main, R.id.kmapList, row);
        return main.findViewById(R.id.kmap);
    }

    @Test
    public void threeVariableMapTapsCardsDontCarePosAndClear() throws Exception {
        MainActivity main = AppHost.startHome();
        KMap map = openMap(main, 1);
        // 1, 3, 5 and 7 are 001, 011, 101 and 111: every cell with Z=1, so they form one quad with
        // term Z.
        tapCells(map, 1, 3, 5, 7);
        click(main, R.id.convertButton);
        assertEquals("F(X,Y,Z) = ", text(main, R.id.funcText));
        assertEquals(Arrays.asList("Quad Z"), cards(main));
        assertEquals(new TreeSet<>(Arrays.asList(1, 3, 5, 7)), highlighted(map));

        // Two taps take 7 from 1 through X to 0, two more from 0 through 1 to X (don't care).
        tapCells(map, 7, 7);
        click(main, R.id.convertButton);
        // With 7 at 0, 1 pairs with 3 (001, 011: X=0, Z=1) and with 5 (001, 101: Y=0, Z=1).
        assertEquals(Arrays.asList("Pair X'.Z", "Pair Y'.Z"), cards(main));
        tapCells(map, 7, 7);
        assertEquals(Arrays.asList(7), map.getDontCares());
        click(main, R.id.convertButton);
        assertEquals(Arrays.asList("Quad Z"), cards(main));

        // POS: the 0 cells 0, 2, 6 (7 don't care) become sum terms; a card highlights its own cells.
        tapCells(map, 4);
        click(main, R.id.modePOS);
        click(main, R.id.convertButton);
        // 0 and 2 (000, 010) share X=0, Z=0, giving (X+Z); 2 and 6 (010, 110) share Y=1, Z=0,
        // giving (Y'+Z).
        assertEquals(Arrays.asList("Pair (X+Z)", "Pair (Y'+Z)"), cards(main));
        ((ViewGroup) main.findViewById(R.id.ansList)).getChildAt(1).findViewById(R.id.ansCard).performClick();
        assertEquals(new TreeSet<>(Arrays.asList(2, 6)), highlighted(map));

        click(main, R.id.clearButton);
        assertEquals(View.GONE, main.findViewById(R.id.funcResultContainer).getVisibility());
        // Clearing hides the result and leaves no zero or don't care cells.
        assertTrue(map.getMaxTerms().isEmpty() && map.getDontCares().isEmpty());
    }

    @Test
    public void fiveVariableMapScrollsSideways() throws Exception {
        UsageThreshold.setBalance(UsageThreshold.getUsageLimit());
        MainActivity main = AppHost.startHome();
        KMap map = openMap(main, 3);
        // A slanting drag to reach the second (A=1) group moves the map sideways only, so a tap
        // lands on the cell drawn under the finger.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 290, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 25 px left and 10 px up end 250 px left and 100 px up of the start, at
            // (40, 200) where the finger lifts.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 290 - 25 * i, 300 - 10 * i, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 40, 200, 0));
        float[] shift = new float[2];
        for (int i = 0; i < 2; i++) {
            Field f = logic.views.ZoomScrollView.class.getDeclaredField(i == 0 ? "transX" : "transY");
            f.setAccessible(true);
            // The scroll offsets are read as ints from ZoomScrollView, which KMap extends, because
            // the tap point must account for them.
            shift[i] = (int) f.get(map);
        }
        RectF first = ((RectF[]) groupField(map, "cellRects").get(1))[0];
        // Cell rectangles are in map coordinates; subtracting the offsets gives the point where
        // that cell is drawn.
        tap(map, first.centerX() - shift[0], first.centerY() - shift[1]);
        // The first cell of the second group is minterm 16, 10000 in binary: A=1 and the other
        // four variables 0.
        assertEquals(Arrays.asList(16), map.getMinTerms());
        // So does a tap on the edit corner of that group: it opens the rename sheet.
        RectF label = (RectF) groupField(map, "labelRect").get(1);
        tap(map, label.centerX() - shift[0], label.centerY() - shift[1]);
        assertNotNull(AppHost.shownFragment(main).getChildFragmentManager().findFragmentByTag("changeVarFrag"));
        // The system builds the open sheet again when the screen turns.
        main.recreate();
        // The test ends without an assertion; it fails only if rebuilding the activity with the
        // sheet open throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void renamingVariablesNeedsAccess() throws Exception {
        MainActivity main = AppHost.startHome();
        KMap map = openMap(main, 1);
        tapCells(map, 1, 3, 5, 7);
        click(main, R.id.convertButton);
        RectF label = (RectF) groupField(map, "labelRect").get(0);
        // Pass 0 runs without access and pass 1 with it, so both outcomes of the same rename are
        // checked.
        for (int access = 0; access < 2; access++) {
            tap(map, label.centerX(), label.centerY());
            EditVariablesBottomSheet sheet = (EditVariablesBottomSheet) AppHost.shownFragment(main)
                    .getChildFragmentManager().findFragmentByTag("changeVarFrag");
            ViewGroup fields = sheet.getView().findViewById(R.id.editTextContainer);
            // The third field holds the third variable, Z; it is renamed to Q.
            assertEquals("Z", ((EditText) fields.getChildAt(2)).getText().toString());
            ((EditText) fields.getChildAt(2)).setText("Q");
            sheet.getView().findViewById(R.id.convertButton).performClick();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // Without access the rename opens the purchase screen and the function keeps its old
            // names; access is then granted for the next pass.
            if (access == 0) {
                assertNotNull(AppHost.startNext(main, InAppPurchaseActivity.class));
                assertEquals("F(X,Y,Z) = ", text(main, R.id.funcText));
                UsageThreshold.setBalance(UsageThreshold.getUsageLimit());
            }
        }
        assertEquals("F(X,Y,Q) = ", text(main, R.id.funcText));
        assertEquals(Arrays.asList("Quad Q"), cards(main));
        // The new name also reaches the map's column label, which reads "Y Q".
        assertEquals("Y Q", groupField(map, "colLabel").get(0));
        // Once the map is cleared, a rename shows no answer.
        click(main, R.id.clearButton);
        tap(map, label.centerX(), label.centerY());
        AppHost.shownFragment(main).getChildFragmentManager().findFragmentByTag("changeVarFrag")
                .getView().findViewById(R.id.convertButton).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.funcResultContainer).getVisibility());
    }

    @Test
    public void truthTableButtonOpensCircuitDesignWithTheMap() throws Exception {
        MainActivity main = AppHost.startHome();
        KMap map = openMap(main, 1);
        // The fifth tap steps 7 from 1 on to don't care, so the ones are 1, 3 and 5.
        tapCells(map, 1, 3, 5, 7, 7);
        click(main, R.id.convertButton);
        click(main, R.id.truthTableButton);
        assertTrue(AppHost.shownFragment(main) instanceof TruthTableCircuitFragment);
        TruthTableView table = (TruthTableView) ((ViewGroup) main.findViewById(R.id.truthTableContainer)).getChildAt(0);
        assertEquals(Arrays.asList("X", "Y", "Z"), table.getVarNames());
        assertEquals(new TreeSet<>(Arrays.asList(1, 3, 5)), new TreeSet<>(table.getMinterms()));
        // The don't care reaches the table as an X, in the fourth cell of its ninth child, and not
        // as a minterm.
        assertEquals("X", ((TextView) ((ViewGroup) table.getChildAt(8)).getChildAt(3).findViewById(R.id.textView)).getText());
    }
}
