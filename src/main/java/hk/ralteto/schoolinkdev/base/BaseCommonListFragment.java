/*
 * Base for fragments that show a single ListView: it inflates the shared list layout and sends
 * item clicks to the subclass's onItemClick. It also attaches the empty view, which the list shows
 * in its place whenever the adapter has no rows.
 */
package hk.ralteto.schoolinkdev.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import hk.selnonor.chw.R;

public abstract class BaseCommonListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public ListView listView;
    public LinearLayout emptyView;

    public BaseCommonListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        emptyView = view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
    }
}
