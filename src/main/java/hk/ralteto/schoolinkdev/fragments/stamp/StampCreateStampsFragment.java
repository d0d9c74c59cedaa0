package hk.ralteto.schoolinkdev.fragments.stamp;

/** The form where a teacher gives stamps to students. */
public class StampCreateStampsFragment extends StampWebFragment {

    @Override
    public String getPath() {
        // StampWebFragment uses this as the path before the query string.
        return "/stamp/createStamps";
    }
}
