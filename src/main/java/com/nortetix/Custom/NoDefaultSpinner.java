/*
 * Spinner that calls its item-selected listener during layout whenever the current position equals
 * the last recorded one, so choosing the same item again still notifies.
 */
package com.nortetix.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int lastSelected = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (lastSelected == getSelectedItemPosition() && this.getOnItemSelectedListener() != null) {
            this.getOnItemSelectedListener().onItemSelected(this, getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
        }

        // The position is recorded only on layouts whose bounds did not change.
        if (!changed) {
            this.lastSelected = this.getSelectedItemPosition();
        }

        super.onLayout(changed, l, t, r, b);
    }

}
