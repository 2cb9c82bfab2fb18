package unnamed;

import android.widget.AbsListView;

/** The activity that hosts a ListFragment: it names the fragment's layout and fills its list. */
public interface ListHost {
    int getLayoutId();

    /** The fragment's view is created; list is its AbsListView with id fragmentView. */
    void onListViewReady(AbsListView list);
}
