// Stand-in for the maker's panel of its other apps (lib.core.fragments), which is not served here:
// a plain view that says what it stands for.
package lib.core.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LightModeFragment extends Fragment {

    private static int mode;

    public static void setMode(int newMode) {
        mode = newMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText("Other apps by the maker (stand-in panel, mode " + mode + ")");
        return text;
    }
}
