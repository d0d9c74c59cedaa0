package hk.ralteto.schoolinkdev.fragments.stamp;

/** A teacher's search for students, each leading to that student's stamp records. */
public class StampSearchStudentsFragment extends StampWebFragment {

    @Override
    public String getPath() {
        // This is the path only; loadPage adds the token and the "userID" argument.
        return "/stamp/searchStudents";
    }
}
