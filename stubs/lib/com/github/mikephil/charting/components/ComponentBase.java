// Small replacement for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// only the members Adapter/FragmentGraph and Custom/MyValueFormatter call.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
