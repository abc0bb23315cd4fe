/*
 * The class declares only the static needsReload flag, shared app-wide, with no other state or
 * behaviour here.
 */
package com.lormevio.funds;

import android.support.v4.app.Fragment;

/**
 * The old home page, used only while LormevioFund.isNewHomeEnabled() is false. The code keeps only
 * its reload flag, which login, logout and account change reset.
 */
public class FundMainFragment extends Fragment {
    public static boolean needsReload;
}
