/*
 * Finishes loading the class list: it hides the progress indicator and binds a fresh adapter over
 * the fragment's classList to its list view.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.widget.TextView;

import hk.selnonor.chw.R;

class ClassesLoadedRunnable
implements Runnable {
    public final PortfolioClassFragment$1 outer;

    public ClassesLoadedRunnable(PortfolioClassFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.fragment.hideProgress();
        this.outer.fragment.classAdapter = new ClassListAdapter(this.outer.fragment.getActivity(), this.outer.fragment.classList);
        this.outer.fragment.listView.setAdapter(this.outer.fragment.classAdapter);
        // When there are zero classes, the empty view's text is set to the no-data string.
        if (this.outer.fragment.classList.size() == 0) {
            ((TextView)this.outer.fragment.emptyView.findViewById(R.id.emptyText)).setText(R.string.no_data);
        }
    }
}
