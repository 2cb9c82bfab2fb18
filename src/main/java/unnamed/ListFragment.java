/*
 * Fragment that takes its layout from the hosting activity and hands the inflated list view back
 * to it. The activity must implement ListHost. The callbacks rely on their order: onAttach stores
 * the host before onCreateView asks it for the layout id and before onActivityCreated passes it
 * the view with id fragmentView.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qiyi.video.cn.R;

public class ListFragment extends Fragment {
    public ListHost listener;

    public ListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.listener.onListViewReady((AbsListView) getView().findViewById(R.id.fragmentView));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (ListHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(this.listener.getLayoutId(), viewGroup, false);
    }

    public ListFragment(int i) {
    }
}
