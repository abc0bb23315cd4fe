/*
 * Only the nested EntryType enum is used; the fragment class itself declares no members.
 */
package com.lormevio.funds;

import android.support.v4.app.Fragment;

/**
 * The entry grid fragment of the old home; the code uses only its entry types.
 */
public class FundMainEntrysFragment extends Fragment {

    /**
     * Which entry grid an EntryAdapter fills.
     */
    public enum EntryType {
        SerEntry
    }
}
