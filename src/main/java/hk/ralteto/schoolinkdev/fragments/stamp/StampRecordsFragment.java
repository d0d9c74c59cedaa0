package hk.ralteto.schoolinkdev.fragments.stamp;

/** The stamps a student has collected and exchanged. */
public class StampRecordsFragment extends StampWebFragment {

    @Override
    public String getPath() {
        // The student is the "userID" argument, as for every stamp page.
        return "/stamp/records";
    }
}
