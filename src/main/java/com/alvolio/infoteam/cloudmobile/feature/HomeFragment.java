package com.alvolio.infoteam.cloudmobile.feature;

import android.app.Fragment;

public class HomeFragment extends Fragment {
    public HomeFragment() {
        // Required empty public constructor
    }
}
