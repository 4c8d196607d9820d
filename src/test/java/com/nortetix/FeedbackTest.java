/*
 * Drives feedback on a finished charging session. A new driver with one finished session at BLR102
 * signs in and opens it from the charging history. The driver rates it, then edits both the rating
 * and the comment. openSession serves the first visit and the final check, which builds a fresh
 * details screen so the edit is read back from the server. The details screen also sends an in-app
 * review request; the test makes its service unbindable and waits for a log under the "AppReview"
 * tag.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

/** J19 feedback on a finished session, given and edited, with the in-app review request. */
public class FeedbackTest extends AppTestCase {

    @After
    public void close() {
        closeScreens();
    }

    /** Opens the charging history and the details of its first session. */
    private static ChargingActivityInfoActivity openSession() {
        ChargingActivityActivity history = Host.launch(ChargingActivityActivity.class, new Intent());
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Rows appear only after the history loads, so the first child exists before it is
        // clicked.
        Host.run(3000, () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        return Host.waitFor(ChargingActivityInfoActivity.class, 3000);
    }

    @Test
    public void feedbackOnAFinishedSessionIsGivenAndEdited() {
        String email = newDriver(1000);
        server.addFinishedSession(email, "BLR102", 0, 1, 20);
        signIn(email);
        // Clearing the log first means any AppReview entry found later comes from this session's
        // screen, not from earlier steps.
        ShadowLog.clear();
        // No Play Store here: its review service cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        ChargingActivityInfoActivity info = openSession();
        // Offline, the in-app review request fails and the screen goes on.
        assertTrue(Host.run(3000, () -> !ShadowLog.getLogsForTag("AppReview").isEmpty()));
        // The feedback button is visible because the session has no feedback yet; it hides once
        // feedback is saved.
        assertEquals(View.VISIBLE, info.findViewById(R.id.buttonFeedback).getVisibility());

        click(info, R.id.buttonFeedback);
        FeedbackActivity feedback = Host.waitFor(FeedbackActivity.class, 3000);
        click(feedback, R.id.buttonSubmit);
        // Submitting with no rating shows the rate prompt and keeps the form open.
        assertTrue(shows(str(R.string.please_rate_your_experience), 1000));
        // imageButton4 gives the rating shown as "good"; imageButton5 is used later for
        // "excellent".
        click(feedback, R.id.imageButton4);
        type(feedback, R.id.editTextComment, "Quick start");
        click(feedback, R.id.buttonSubmit);
        // The identity check shows a successful submit returns to the same details instance, which
        // then shows the feedback and hides the button.
        assertTrue(Host.waitFor(ChargingActivityInfoActivity.class, 3000) == info);
        assertEquals(str(R.string.feedback_added_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.good), text(R.id.textViewFeedbackRating));
        assertEquals("Quick start", text(R.id.textViewFeedbackComment));
        assertFalse(info.findViewById(R.id.buttonFeedback).isShown());

        click(info, R.id.imageButtonEdit);
        feedback = Host.waitFor(FeedbackActivity.class, 3000);
        // The edit form opens filled with the saved rating and comment.
        assertEquals(str(R.string.good), text(R.id.textViewResult));
        assertEquals("Quick start", text(R.id.editTextComment));
        click(feedback, R.id.imageButton5);
        type(feedback, R.id.editTextComment, "Quick start, fast charge");
        click(feedback, R.id.buttonSubmit);
        assertTrue(Host.waitFor(ChargingActivityInfoActivity.class, 3000) == info);
        assertEquals(str(R.string.feedback_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.excellent), text(R.id.textViewFeedbackRating));

        // The backend holds the edited feedback.
        openSession();
        // These values are read from the details screen openSession just opened, which loaded them
        // from the server.
        assertEquals(str(R.string.excellent), text(R.id.textViewFeedbackRating));
        assertEquals("Quick start, fast charge", text(R.id.textViewFeedbackComment));
    }
}
