package com.alvolio.infoteam.cloudmobile.feature;

import android.app.Fragment;

public class PosFragment extends Fragment {
    public PosFragment() {
        // Required empty public constructor
    }

}
