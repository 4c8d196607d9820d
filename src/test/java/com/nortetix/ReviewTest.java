/*
 * Exercises station ratings and reviews: adding one from the station details, editing and removing
 * it from the details and the full list, and loading the full list page by page. rateAndSubmit
 * serves both the add screen and the edit screen. myReviewMenu always acts on the first row, which
 * the tests expect to hold the signed-in driver's own review. The paging tests lower the static
 * AppConfig.LIST_LIMIT and restore it in finally, because later tests read the same field.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Utils.AppConfig;

import org.junit.After;
import org.junit.Test;

import stubserver.Host;

public class ReviewTest extends AppTestCase {

    @After
    public void leave() {
        // Pauses whatever screen a test leaves on top before the next test runs.
        pauseTop();
    }

    private static void rateAndSubmit(int stars, String review) {
        // The add and edit screens use the same rating, review and submit ids, so either one may
        // be on top.
        Host.run(3000, () -> Host.top() instanceof AddRatingReviewActivity || Host.top() instanceof EditRatingReviewActivity);
        ((RatingBar) Host.top().findViewById(R.id.ratingBar)).setRating(stars);
        type(Host.top(), R.id.editTextReview, review);
        click(Host.top(), R.id.buttonSubmit);
    }

    private static void myReviewMenu(int listId, int itemId) {
        row(Host.top().findViewById(listId), 0).findViewById(R.id.imageButtonMore).performClick();
        // Lets the popup menu open before an item is chosen.
        Host.run(200, null);
        choose(itemId);
    }

    @Test
    public void aReviewAddedOnTheDetailsShowsThereAndIsEditedAndRemovedFromTheList() {
        StationInfoActivity info = openStation(401);
        assertTrue(Host.texts(info).contains("No ratings and reviews for this station"));
        click(info, R.id.buttonAddReviews);
        rateAndSubmit(4, "Quick and clean");
        // The screen texts serve as the failure message; with a single 4-star review the summary
        // shows 4.0.
        assertTrue(Host.texts(info), shows("BLR401 | 4.0 | Hebbal Charger", 5000));
        assertTrue(Host.texts(info).contains("Test Driver"));
        assertTrue(Host.texts(info).contains("Quick and clean | View all reviews"));

        myReviewMenu(R.id.recyclerViewRatingAndReviews, R.id.nav_edit);
        EditRatingReviewActivity edit = Host.waitFor(EditRatingReviewActivity.class, 5000);
        assertTrue(Host.texts(edit).contains("Quick and clean"));
        rateAndSubmit(2, "Slow today");
        // Editing replaces the only review, so the average becomes 2.0.
        assertTrue(Host.texts(info), shows("BLR401 | 2.0 | Hebbal Charger", 5000));
        assertTrue(Host.texts(info).contains("Slow today | View all reviews"));

        // another driver's review is newer: the list still shows the driver's own first, where edit and remove act
        server.addReview(server.addUser("other" + unique() + "@charge.example", "", "secret12", true), 401, 5, "Fast chargers");
        click(info, R.id.buttonViewAllReviews);
        RatingsReviewsActivity all = Host.waitFor(RatingsReviewsActivity.class, 5000);
        // The other driver's review is newer, yet the driver's own review comes first in the
        // texts.
        assertTrue(shows("Fast chargers", 5000) && Host.texts(all).indexOf("Slow today") < Host.texts(all).indexOf("Fast chargers"));
        myReviewMenu(R.id.recyclerView, R.id.nav_edit);
        edit = Host.waitFor(EditRatingReviewActivity.class, 5000);
        assertTrue(shows("Slow today", 5000) && Host.top() == edit);
        rateAndSubmit(3, "Busy but fine");
        // Submitting an edit from the list returns to the list with the new text in place.
        assertTrue(Host.run(5000, () -> Host.top() == all && Host.texts(all).contains("Busy but fine")));
        assertTrue(Host.texts(all), !Host.texts(all).contains("Slow today") && Host.texts(all).contains("Fast chargers"));
        myReviewMenu(R.id.recyclerView, R.id.nav_remove);
        assertTrue(Host.texts(all).contains("Do you want to remove this review?"));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.run(5000, () -> !Host.texts(all).contains("Busy but fine")));
        assertTrue(Host.texts(all).contains("Fast chargers"));
        all.finish();
        // Back on the details, the remaining review becomes the preview.
        assertTrue(shows("Fast chargers | View all reviews", 5000));
    }

    @Test
    public void allReviewsComePageByPageAndARatingIsRequired() {
        int limit = AppConfig.LIST_LIMIT;
        // With a page size of 2, the three reviews below need two pages: Visit 3 and Visit 2
        // first, then Visit 1.
        AppConfig.LIST_LIMIT = 2;
        try {
            for (int i = 1; i <= 3; i++) {
                // System.nanoTime keeps each reviewer's email distinct.
                server.addReview(server.addUser("reviewer" + i + "_" + System.nanoTime() + "@charge.example", "", "secret12", true), 301, i, "Visit " + i);
            }
            StationInfoActivity info = openStation(301);
            click(info, R.id.buttonViewAllReviews);
            RatingsReviewsActivity all = Host.waitFor(RatingsReviewsActivity.class, 5000);
            // Reviews are listed newest first, so Visit 3 appears above Visit 2.
            assertTrue(Host.texts(all), shows("Visit 3", 5000) && Host.texts(all).indexOf("Visit 3") < Host.texts(all).indexOf("Visit 2"));
            RecyclerView list = all.findViewById(R.id.recyclerView);
            assertTrue(Host.run(5000, () -> {
                // Scrolling to the last row asks for the next page, and this repeats until Visit 1
                // shows.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return Host.texts(all).contains("Visit 1");
            }));
            // Two reviews come from the first page and one from the second.
            assertEquals(3, list.getAdapter().getItemCount());

            click(all, R.id.imageButtonWriteReview);
            Host.waitFor(AddRatingReviewActivity.class, 5000);
            click(Host.top(), R.id.buttonSubmit);
            // Submitting with no stars is refused and the add screen stays open.
            assertTrue(shows("Please give a rating", 2000));
            assertEquals(AddRatingReviewActivity.class, Host.top().getClass());
        } finally {
            AppConfig.LIST_LIMIT = limit;
        }
    }

    @Test
    public void theNextPageOfReviewsLoadsBehindALoadingRow() {
        int limit = AppConfig.LIST_LIMIT;
        // A page size of 4 with five reviews leaves one review, Stop 1, for the second page.
        AppConfig.LIST_LIMIT = 4;
        try {
            for (int i = 1; i <= 5; i++) {
                server.addReview(server.addUser("reader" + i + "_" + System.nanoTime() + "@charge.example", "", "secret12", true), 102, 3, "Stop " + i);
            }
            StationInfoActivity info = openStation(102);
            click(info, R.id.buttonViewAllReviews);
            RatingsReviewsActivity all = Host.waitFor(RatingsReviewsActivity.class, 5000);
            assertTrue(shows("Stop 5", 5000));
            // While the second page loads, a loading row sits at the end of the list.
            assertTrue(RFIDCardsTest.loadingRowAtEnd(server, all.findViewById(R.id.recyclerView)));
            assertTrue(Host.run(5000, () -> Host.texts(all).contains("Stop 1")));
        } finally {
            AppConfig.LIST_LIMIT = limit;
        }
    }

    @Test
    public void aPageMissedOfflineComesOnTheNextScroll() {
        // There is one more review than a page holds, so a second page of one review exists.
        for (int i = 1; i <= AppConfig.LIST_LIMIT + 1; i++) {
            server.addReview(server.addUser("critic" + i + "_" + System.nanoTime() + "@charge.example", "", "secret12", true), 102, 4, "Stop " + i + ".");
        }
        signIn(newDriver(100));
        RatingsReviewsActivity all = Host.launch(RatingsReviewsActivity.class, new Intent().putExtra("stationId", 102));
        RecyclerView list = all.findViewById(R.id.recyclerView);
        // Only the first page is loaded before the device goes offline.
        assertTrue(Host.run(5000, () -> list.getAdapter().getItemCount() == AppConfig.LIST_LIMIT));
        RFIDCardsTest.online(false);
        // Scrolling to the end while offline asks for the next page and gets the connection error.
        list.scrollToPosition(AppConfig.LIST_LIMIT - 1);
        assertTrue(shows(all.getString(R.string.no_internet_connection), 3000));
        // Scrolls back up first so that the later scroll to the end is a fresh request.
        list.scrollToPosition(0);
        Host.run(300, null);
        RFIDCardsTest.online(true);
        assertTrue(Host.run(5000, () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The trailing dot keeps "Stop 1." from also matching "Stop 10." and later labels.
            return Host.texts(all).contains("Stop 1.");
        }));
        // The missed page arrives once, giving LIST_LIMIT + 1 rows with none repeated.
        assertEquals(AppConfig.LIST_LIMIT + 1, list.getAdapter().getItemCount());
    }
}
