/*
 * Builds the app list shown inside AppView: onCreateView reads the hosting activity's apps,
 * collects each app's name in list order and shows them in a ListView through a one-line
 * ArrayAdapter.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.limelight.AppView;

import java.util.ArrayList;
import java.util.List;

/** The app list inside AppView: one row per app name. */
public final class AppListFragment extends Fragment {
    /** The list style asked for; 0 is the plain list. */
    public final int style;

    public AppListFragment() {
        // The system recreates fragments through their public no-argument constructor, so this one
        // must stay and gives the plain style.
        this(0);
    }

    public AppListFragment(int style) {
        this.style = style;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> names = new ArrayList<>();
        // The cast requires the fragment to be attached to an AppView; any other activity throws
        // ClassCastException.
        List<AppInfo2> apps = ((AppView) getActivity()).apps;
        // A null apps list gives an empty list view instead of failing.
        if (apps != null) {
            for (AppInfo2 app : apps) {
                names.add(app.name);
            }
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
