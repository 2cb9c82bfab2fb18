package unnamed;

import android.view.View;
import android.widget.ScrollView;

/** A letter of the app grid's jump rail: scrolls its row into view and focuses it. */
public final class ProtocolClickListener implements View.OnClickListener {
    public final GridState state;
    public final ScrollView scroll;
    public final View row;

    public ProtocolClickListener(GridState state, ScrollView scroll, View row) {
        this.state = state;
        this.scroll = scroll;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        scroll.smoothScrollTo(0, row.getTop());
        row.requestFocus();
    }
}
