package hk.ralteto.schoolinkdev.fragments.stamp;

/** The form where a teacher exchanges a student's stamps for a reward. */
public class StampExchangeStampsFragment extends StampWebFragment {

    @Override
    public String getPath() {
        // This path is appended to the base URL, followed by the token and userID query.
        return "/stamp/exchangeStamps";
    }
}
