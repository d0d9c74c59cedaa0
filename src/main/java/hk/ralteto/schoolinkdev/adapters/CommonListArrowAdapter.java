package hk.ralteto.schoolinkdev.adapters;

import android.app.Activity;

import java.util.List;

/**
 * Rows of plain titles with an arrow.
 */
public class CommonListArrowAdapter extends CustomListArrowAdapter {

    public CommonListArrowAdapter(Activity activity, List items) {
        // Sets the inherited fields directly; the hooks below add nothing beyond what
        // CustomListArrowAdapter draws.
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void bindItem(CustomViewHolder holder, int position) {
    }

    @Override
    public CustomViewHolder createViewHolder() {
        return new CustomViewHolder();
    }

    @Override
    public void setupHolder(CustomViewHolder holder) {
    }
}
