/*
 * Walks the contact, call-support and help screens from a signed-in driver's navigation drawer. It
 * checks what reaches the stub server's mail log and which external intents Host.external records.
 * drawer opens a screen by menu id and waits for it. fill sets the subject position, the message
 * and the copy box, then submits.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.nortetix.Utils.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Host;

/** J22: contact us (the form, a copy to me), call support, and help (About us and FAQ in the browser). */
public class ContactHelpTest extends AppTestCase {

    /**
     * Fires the drawer item's action directly, without opening the drawer, then waits up to 5 s
     * for the expected screen.
     */
    private static <T extends Activity> T drawer(MainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return Host.waitFor(screen, 5000);
    }

    /**
     * The subject is a spinner position, and position 0 is the unselected prompt that yields
     * "Select subject".
     */
    private static void fill(ContactActivity contact, int subject, String message, boolean copy) {
        ((Spinner) contact.findViewById(R.id.spinnerSubject)).setSelection(subject);
        type(contact, R.id.editTextMessage, message);
        ((CheckBox) contact.findViewById(R.id.checkBoxCopy)).setChecked(copy);
        click(contact, R.id.buttonSubmit);
    }

    @Test
    public void contactUsSendsTheMessageWithACopyToMe() {
        // newDriver returns the account's email, which is where the copy mail goes.
        String email = newDriver(0);
        ContactActivity contact = drawer(signIn(email), R.id.nav_contact_us, ContactActivity.class);
        type(contact, R.id.editTextMake, "Tata");
        type(contact, R.id.editTextModel, "Nexon EV");
        // Subject position 4 is "RFID card". The mail body joins the subject, then make and model,
        // then the message with " | ".
        fill(contact, 4, "The card reader at BLR101 does not respond.", true);
        assertTrue(shows("Your message has been sent successfully.", 5000));
        List<String> mails = server.mails();
        String mail = "RFID card | Tata Nexon EV | The card reader at BLR101 does not respond.";
        // The support mail comes just before the copy, so the last two entries are compared in
        // that order.
        assertEquals("support: " + mail, mails.get(mails.size() - 2));
        assertEquals(email + ": " + mail, mails.get(mails.size() - 1));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK on the success dialog closes the contact screen.
        assertTrue(Host.run(2000, contact::isDestroyed));
    }

    @Test
    public void contactFormNeedsASubjectAndAMessageOfTenCharacters() {
        ContactActivity contact = drawer(signIn(newDriver(0)), R.id.nav_contact_us, ContactActivity.class);
        // Counts the mails so far, so the rejected submissions can be shown to send nothing.
        int sent = server.mails().size();
        fill(contact, 0, "A message long enough", false);
        assertTrue(message("Select subject"));
        fill(contact, 1, "", false);
        assertTrue(message("Enter message"));
        // "Too short" has 9 characters, one under the limit.
        fill(contact, 1, "Too short", false);
        assertTrue(shows("Message should be at least 10 characters long", 2000));
        assertEquals(sent, server.mails().size());

        // "Ten chars!" has exactly 10, so the limit is inclusive. Make and model were never typed,
        // so the middle field of the mail is only spaces.
        fill(contact, 1, "Ten chars!", false);
        assertTrue(shows("Your message has been sent successfully.", 5000));
        assertEquals(sent + 1, server.mails().size());
        assertEquals("support: Charging issue |   | Ten chars!", server.mails().get(sent));
    }

    @Test
    public void callSupportOpensTheDialer() {
        ContactActivity contact = drawer(signIn(newDriver(0)), R.id.nav_contact_us, ContactActivity.class);
        // The number shown on screen and the tel: URI of the dial intent are the same number.
        assertTrue(Host.texts(contact).contains("Contact our support centre at +15550100000"));
        click(contact, R.id.textViewCustomerSupport);
        Host.run(300, null);
        Intent dial = Host.external.get(Host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100000", dial.getDataString());
    }

    @Test
    public void helpOpensAboutUsAndFaqInTheBrowserAndSaysWhenOffline() {
        HelpActivity help = drawer(signIn(newDriver(0)), R.id.nav_help, HelpActivity.class);
        click(help, R.id.buttonAboutUs);
        click(help, R.id.buttonFAQ);
        Host.run(300, null);
        // Both buttons produce ACTION_VIEW intents in tap order, About us first.
        assertEquals(2, Host.external.size());
        assertEquals(Intent.ACTION_VIEW, Host.external.get(0).getAction());
        assertEquals(AppConfig.ABOUT_US_URL, Host.external.get(0).getDataString());
        assertEquals(AppConfig.FAQ_URL, Host.external.get(1).getDataString());

        // Marks the default network inactive on the ConnectivityManager shadow. The FAQ tap then
        // shows an offline message and launches nothing, leaving two intents.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        click(help, R.id.buttonFAQ);
        assertTrue(shows("No internet connection", 2000));
        assertEquals(2, Host.external.size());
    }
}
