/*
 * Shows the app's version and three links. Each link opens its page as a web screen inside
 * MainActivity through showFragment, built with false as Guida is.
 */
package com.alvolio.infoteam.cloudmobile.feature;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvolio.infoteam.cloudmobile.MainActivity;
import com.alvolio.infoteam.cloudmobile.R;
import com.alvolio.infoteam.cloudmobile.utility.Config;
import com.alvolio.infoteam.cloudmobile.utility.DefineFragment;

public class InfoFragment extends Fragment {

    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        try {
            // The version comes from the installed package, so it follows the build. If the lookup
            // fails, the version text keeps whatever the layout holds.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) v.findViewById(R.id.teVi_version)).setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setLink(v, R.id.teVi_website, Config.URL_WEBSITE);
        setLink(v, R.id.teVi_support, Config.URL_SUPPORTO);
        setLink(v, R.id.teVi_privacy, Config.URL_PRIVACY);
        return v;
    }

    //  il link apre la pagina nel container di MainActivity
    private void setLink(View v, int id, final String url) {
        // The cast requires MainActivity as the host; any other host throws ClassCastException on
        // tap. url is final so each listener keeps the value from its own call.
        v.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showFragment(DefineFragment.defineWvFragment(url, false));
            }
        });
    }
}
