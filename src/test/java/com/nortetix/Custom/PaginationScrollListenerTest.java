/*
 * Checks when PaginationScrollListener calls loadMoreItems. The layout manager stub has 10 items
 * and takes its last visible position from a field. The listener's overrides read the loading and
 * last-page flags from fields, so each scroll can change one condition at a time.
 */
package com.nortetix.Custom;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaginationScrollListenerTest {

    private int lastVisible;
    private boolean loading;
    private boolean lastPage;
    private int loads;

    @Test
    public void loadsMoreOnlyWhenTheLastRowShowsAndNeitherLoadingNorOnTheLastPage() {
        // Only getItemCount and findLastVisibleItemPosition are stubbed; with 10 items, position 9
        // is the last row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return 10;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }
        };
        PaginationScrollListener listener = new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                loads++;
            }

            @Override
            public int getTotalPageCount() {
                return 3;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }
        };

        // Position 5 of 10 is mid-list, so no load happens.
        lastVisible = 5;
        // onScrolled gets a null RecyclerView and a downward dy of 10.
        listener.onScrolled(null, 0, 10);
        assertEquals(0, loads);
        // Position 9 is the last row, so one load happens.
        lastVisible = 9;
        listener.onScrolled(null, 0, 10);
        assertEquals(1, loads);
        // Loading, and then being on the last page, each block a further load, so the count is
        // still 1 after both.
        loading = true;
        listener.onScrolled(null, 0, 10);
        loading = false;
        lastPage = true;
        listener.onScrolled(null, 0, 10);
        assertEquals(1, loads);
    }
}
