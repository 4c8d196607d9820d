/*
 * Tests open the signed-in driver's profile, edit it, and check what the server kept.
 * MyProfileActivity is launched directly and counted as loaded once its edit button shows. Its
 * edit button leads to EditProfileActivity, where pickCountry chooses from the country dialog.
 * After a save, a fresh profile launch shows whether the values lasted. Local validation, a server
 * refusal and a disabled account each leave the stored profile as it was or close the screen.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetix.Class.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

/** See my profile (MyProfileActivity) and edit it (EditProfileActivity with the country picker). */
public class ProfileTest extends AppTestCase {

    /**
     * The edit button being shown is taken as the sign that the profile has loaded; the test fails
     * if that takes more than 5000 ms.
     */
    private MyProfileActivity openProfile() {
        MyProfileActivity profile = Host.launch(MyProfileActivity.class, new Intent());
        assertTrue(Host.run(5000, () -> profile.findViewById(R.id.fabEdit).isShown()));
        return profile;
    }

    private static EditProfileActivity openEdit(MyProfileActivity profile) {
        click(profile, R.id.fabEdit);
        return Host.waitFor(EditProfileActivity.class, 3000);
    }

    /**
     * The name is matched as the start of an entry's label followed by " (", so "Germany" selects
     * "Germany (...". If nothing matches, no item is clicked and the country stays as it was,
     * which the caller's assertion then reveals.
     */
    private static void pickCountry(EditProfileActivity edit, String name) {
        click(edit, R.id.textViewCountry);
        Host.run(300, () -> Host.dialog() != null);
        // The dialog is cast to the AndroidX AlertDialog, because its list is read through that
        // class's getListView.
        ListView list = ((androidx.appcompat.app.AlertDialog) Host.dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(name + " (")) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        // The 300 ms run lets the selection reach the country field before the caller reads it.
        Host.run(300, null);
    }

    @Test
    public void myProfileShowsTheAccountAndAnEditIsSavedOnTheServer() {
        String email = newDriver(0);
        assertNotNull(signIn(email));
        // The mobile number comes from the signed-in User and must be shown with the +91 prefix.
        String mobile = User.address.mobile;
        MyProfileActivity profile = openProfile();
        String shown = Host.texts(profile);
        assertTrue(shown, shown.contains("Test |") && shown.contains("Driver |") && shown.contains("+91 " + mobile) && shown.contains(email));

        EditProfileActivity edit = openEdit(profile);
        type(edit, R.id.editTextFirstName, "Meera");
        type(edit, R.id.editTextAddressLine1, "12 Lake Road");
        type(edit, R.id.editTextCity, "Pune");
        type(edit, R.id.editTextState, "Maharashtra");
        type(edit, R.id.editTextZipCode, "411001");
        pickCountry(edit, "Germany");
        assertEquals("Germany", ((TextView) edit.findViewById(R.id.textViewCountry)).getText().toString());
        click(edit, R.id.buttonUpdate);

        // A successful update returns to the same profile instance, with a toast and the new first
        // name.
        assertTrue(Host.run(5000, () -> Host.top() == profile));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(profile).contains("Meera |"));

        // A new MyProfileActivity shows the values as loaded again, so this checks that the edit
        // was stored and not only shown.
        Host.launch(MyProfileActivity.class, new Intent());
        assertTrue(shows("Pune", 5000));
        shown = Host.texts(Host.top());
        assertTrue(shown, shown.contains("Meera |") && shown.contains("12 Lake Road |") && shown.contains("Maharashtra |")
                && shown.contains("Germany |") && shown.contains("411001 |"));
    }

    @Test
    public void anEditNeedsNamesAndAFullZipCodeAndADisabledAccountIsTurnedAway() {
        String email = newDriver(0);
        assertNotNull(signIn(email));
        EditProfileActivity edit = openEdit(openProfile());
        // Each row holds the first name, last name, zip code and expected message. "4110" has four
        // digits and is refused, while the six-digit "411001" used above is accepted.
        String[][] cases = {
                {"", "Driver", "", "Enter first name"},
                {"Test", "", "", "Enter last name"},
                {"Test", "Driver", "4110", "Enter a valid zip code"},
        };
        for (String[] c : cases) {
            type(edit, R.id.editTextFirstName, c[0]);
            type(edit, R.id.editTextLastName, c[1]);
            type(edit, R.id.editTextZipCode, c[2]);
            click(edit, R.id.buttonUpdate);
            assertTrue(c[3], message(c[3]));
        }
        // Every refused case leaves the edit screen on top.
        assertTrue(Host.top() == edit);

        // The account is disabled after sign-in, so the newly launched profile meets the refusal
        // and closes once its dialog is confirmed.
        server.setAccount(email, false, "Driver");
        MyProfileActivity profile = Host.launch(MyProfileActivity.class, new Intent());
        assertTrue(shows("|| This user has been disabled.", 5000));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.run(2000, () -> profile.isFinishing()));
    }

    @Test
    public void aRefusedEditLeavesTheProfileAsSaved() {
        assertNotNull(signIn(newDriver(0)));
        MyProfileActivity profile = openProfile();
        EditProfileActivity edit = openEdit(profile);
        // A single space is not refused locally as an empty first name, so the request reaches the
        // server and fails there.
        type(edit, R.id.editTextFirstName, " ");
        type(edit, R.id.editTextAddressLine1, "12 Lake Road");
        click(edit, R.id.buttonUpdate);
        assertTrue(shows("Something went wrong. Please try again.", 5000));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // After going back, the profile must not show the address typed into the refused edit.
        edit.onBackPressed();
        assertTrue(Host.run(5000, () -> Host.top() == profile));
        assertFalse(Host.texts(profile).contains("12 Lake Road"));
    }
}
