/*
 * Scroll listener that asks a subclass for the next page once the last item of a linear list is on
 * screen. After every scroll event it reads the item count and last visible position from the
 * layout manager. Subclasses supply the loading and last-page flags that gate the request, and the
 * loadMoreItems hook.
 */
package com.nortetix.Custom;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    // Private, so the subclasses' own names (isLoading, currentPage, ...) still reach their outer class.
    private LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int itemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // An empty list never triggers. With 20 items, any scroll that leaves position 19
            // visible calls loadMoreItems again, so isLoading must turn true at once.
            if (itemCount > 0 && lastVisibleItemPosition >= itemCount - 1) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
