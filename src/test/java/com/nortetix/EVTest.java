/*
 * Drives the EV screens against the stub server. A fresh driver's list starts empty, the floating
 * button opens the add form, and each row's overflow popup leads to edit or remove. Every change
 * is checked by the list text, the latest toast and a relaunch of the list. Spinners are set by
 * item text and popup items are tapped by title, so the tests do not depend on positions. rowMenu
 * reaches the popup through the window manager's private view list, because a popup window sits
 * outside the activity's view tree.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import stubserver.Host;

/** Manage my EVs: EVListActivity, AddEVActivity, EditEVActivity and the row menu's remove. */
public class EVTest extends AppTestCase {

    /**
     * Last year, taken from the device clock, so the year spinner is expected to offer it.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);

    /**
     * A new driver has no EVs, so the list opens on its empty message.
     */
    private EVListActivity openList() {
        assertNotNull(signIn(newDriver(0)));
        EVListActivity list = Host.launch(EVListActivity.class, new Intent());
        assertTrue(shows("You have not added any EVs yet.", 5000));
        return list;
    }

    /**
     * Walks every adapter item and selects the one whose text matches. With no match the selection
     * is left as it was; with duplicates the last match wins.
     */
    private static void select(Activity screen, int spinner, String text) {
        Spinner view = screen.findViewById(spinner);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).toString().equals(text)) view.setSelection(i);
        }
    }

    /** Opens the row's menu and taps the item with this title in the popup the adapter shows. */
    private static void rowMenu(EVListActivity list, int row, String title) throws Exception {
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        recyclerView.getChildAt(row).findViewById(R.id.imageButtonMore).performClick();
        // Lets the popup be attached before its window is looked up.
        Host.run(200, null);
        // WindowManagerGlobal is a hidden platform class, so it is reached by reflection. Its
        // mViews list holds the root view of each attached window, and the popup is taken as the
        // newest, last entry.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        @SuppressWarnings("unchecked") List<View> roots = (List<View>) views.get(global);
        // The popup's items live in a ListView somewhere under that root; the click passes the
        // index as both position and id.
        ListView menu = findList(roots.get(roots.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        Host.run(200, null);
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void addEditAndRemoveAnEv() throws Exception {
        EVListActivity list = openList();

        click(list, R.id.fab);
        AddEVActivity add = Host.waitFor(AddEVActivity.class, 3000);
        select(add, R.id.spinnerYear, YEAR);
        type(add, R.id.editTextMake, "Tata");
        type(add, R.id.editTextModel, "Nexon EV");
        select(add, R.id.spinnerConnectorType, "CCS2 Combo");
        select(add, R.id.spinnerVehicleType, "SUV");
        click(add, R.id.buttonSubmit);
        // The new EV appears as "model, year"; the full row joins make, model and year, and
        // vehicle and connector type with " | ".
        assertTrue(shows("Nexon EV, " + YEAR, 5000));
        assertEquals("EV added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(list).contains("Tata | Nexon EV, " + YEAR + " | SUV, CCS2 Combo |"));

        rowMenu(list, 0, "Edit");
        EditEVActivity edit = Host.waitFor(EditEVActivity.class, 3000);
        // The edit form opens with the saved year, connector type and vehicle type already
        // selected.
        assertEquals(YEAR, ((Spinner) edit.findViewById(R.id.spinnerYear)).getSelectedItem().toString());
        assertEquals("CCS2 Combo", ((Spinner) edit.findViewById(R.id.spinnerConnectorType)).getSelectedItem().toString());
        assertEquals("SUV", ((Spinner) edit.findViewById(R.id.spinnerVehicleType)).getSelectedItem().toString());
        type(edit, R.id.editTextModel, "Nexon EV Max");
        select(edit, R.id.spinnerConnectorType, "Type 2");
        click(edit, R.id.buttonUpdate);
        assertTrue(shows("Nexon EV Max, " + YEAR, 5000));
        assertEquals("EV updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(list).contains("SUV, Type 2 |"));

        // Remove asks first, and confirming empties the list.
        rowMenu(list, 0, "Remove");
        assertTrue(shows("|| Do you want to remove this EV from your EV list?", 2000));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shows("You have not added any EVs yet.", 5000));
        assertEquals("EV removed successfully", ShadowToast.getTextOfLatestToast());

        // Relaunching the list shows that the removal holds on the server, not only in the
        // adapter.
        Host.launch(EVListActivity.class, new Intent());
        assertTrue(shows("You have not added any EVs yet.", 5000));
    }

    @Test
    public void anEvNeedsEveryFieldAndRemovingAsksFirst() throws Exception {
        EVListActivity list = openList();
        click(list, R.id.fab);
        AddEVActivity add = Host.waitFor(AddEVActivity.class, 3000);
        // Each row leaves exactly one field at its prompt or empty, and the last column holds the
        // message expected. The form is reused between rows, so every field is set each time.
        String[][] cases = {
                {"Select year", "Tata", "Nexon EV", "CCS2 Combo", "SUV", "Please select a year"},
                {YEAR, "", "Nexon EV", "CCS2 Combo", "SUV", "Enter vehicle make"},
                {YEAR, "Tata", "", "CCS2 Combo", "SUV", "Enter vehicle model"},
                {YEAR, "Tata", "Nexon EV", "Select connector type", "SUV", "Select connector type"},
                {YEAR, "Tata", "Nexon EV", "CCS2 Combo", "Select vehicle type", "Select vehicle type"},
        };
        for (String[] c : cases) {
            select(add, R.id.spinnerYear, c[0]);
            type(add, R.id.editTextMake, c[1]);
            type(add, R.id.editTextModel, c[2]);
            select(add, R.id.spinnerConnectorType, c[3]);
            select(add, R.id.spinnerVehicleType, c[4]);
            click(add, R.id.buttonSubmit);
            // The expected message doubles as the assertion's failure text.
            assertTrue(c[5], message(c[5]));
        }
        // The last row left only the vehicle type unset, so choosing SUV makes the form valid.
        select(add, R.id.spinnerVehicleType, "SUV");
        click(add, R.id.buttonSubmit);
        assertTrue(shows("Nexon EV, " + YEAR, 5000));

        // Cancelling the remove prompt keeps the EV, as the relaunched list shows.
        rowMenu(list, 0, "Remove");
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.launch(EVListActivity.class, new Intent());
        assertTrue(shows("Nexon EV, " + YEAR, 5000));
    }
}
