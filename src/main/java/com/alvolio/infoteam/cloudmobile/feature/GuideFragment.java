package com.alvolio.infoteam.cloudmobile.feature;

import android.app.Fragment;

public class GuideFragment extends Fragment {
    public GuideFragment() {
        // Required empty public constructor
    }
}
