package hk.ralteto.schoolinkdev.base;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.selnonor.chw.R;

/**
 * Picker screen whose layout holds a RecyclerView with id recyclerView, laid out as a vertical
 * list; reverseLayout (set before the view is created) puts the first item at the bottom.
 */
public abstract class BaseRecyclerViewFragment extends BaseImagePickerFragment {

    public boolean reverseLayout = false;
    public RecyclerView recyclerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        // reverseLayout is read only here. Changing it later has no effect until the view is
        // created again.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, reverseLayout));
    }

    /**
     * Call only after onViewCreated, since recyclerView is set there.
     */
    public void setDataSource(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
