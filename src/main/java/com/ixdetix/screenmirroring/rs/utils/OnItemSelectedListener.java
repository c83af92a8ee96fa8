/*
 * Callback for a tapped item, given its adapter position.
 */
package com.ixdetix.screenmirroring.rs.utils;

public interface OnItemSelectedListener {

    void onItemSelected(int position);
}
