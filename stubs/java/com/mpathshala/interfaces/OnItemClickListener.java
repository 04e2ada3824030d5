// Stand-in for the drawer library's item-click callback (com.mpathshala.interfaces), whose own
// copy is not served; written from its caller MainActivity.
package com.mpathshala.interfaces;

public interface OnItemClickListener {
    /** position is the index of the tapped item in the HelpItem list. */
    void onItemClick(int position);
}
