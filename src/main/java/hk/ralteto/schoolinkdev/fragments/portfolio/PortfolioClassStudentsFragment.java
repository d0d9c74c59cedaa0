/*
 * Reads the class from the "class" argument and asks AppManager for its students. It parses the
 * JSON array into AppUser objects and, on the UI thread, hides the progress and lists them by
 * getName. A tap sends the AppUser at that position as "appUser" to a new PortfolioPagerFragment,
 * which is pushed. The class name is the title, set on each resume.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.adapters.ObjectListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.account.Classes;

import java.util.ArrayList;

/** The students of one class ("class"); a tap opens that student's portfolio records. */
public class PortfolioClassStudentsFragment extends BaseCommonListFragment {
    /**
     * Set in onActivityCreated and read again in onResume for the title.
     */
    public Classes schoolClass;
    /**
     * Row positions in the list match indexes here, which onItemClick relies on.
     */
    public final ArrayList<AppUser> students = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        schoolClass = (Classes) getArguments().getSerializable("class");
        // Progress shows before the request, and both callbacks hide it.
        showProgress();
        AppManager.getClassStudents(schoolClass.classID, new AppManager.GetJsonCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                // Parsing finishes before the UI-thread step, so the adapter is built over the
                // full list.
                for (JsonElement student : data.getAsJsonArray()) {
                    students.add(new Gson().fromJson(student, AppUser.class));
                }
                runOnUiThread(() -> {
                    hideProgress();
                    // A fresh anonymous ObjectListArrowAdapter labels each row with the student's
                    // name.
                    listView.setAdapter(new ObjectListArrowAdapter(getActivity(), students) {
                        @Override
                        public String getLabel(Object student) {
                            return ((AppUser) student).getName();
                        }
                    });
                });
            }

            @Override
            public void onFailure(Exception e) {
                // On failure no adapter is set, so the list stays empty; hideProgress is called
                // here without runOnUiThread.
                hideProgress();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        // The AppUser goes whole as a Serializable under the key "appUser".
        args.putSerializable("appUser", students.get(position));
        PortfolioPagerFragment fragment = new PortfolioPagerFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(schoolClass.className);
    }
}
