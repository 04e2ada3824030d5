// Stand-in for the drawer library's options-menu callback (com.mpathshala.interfaces), whose own
// copy is not served; written from its caller MainActivity.
package com.mpathshala.interfaces;

import android.view.Menu;

public interface OnPrepareOptionsMenuLiveo {
    /** visible is false while the drawer is open. */
    void onPrepareOptionsMenu(Menu menu, int position, boolean visible);
}
