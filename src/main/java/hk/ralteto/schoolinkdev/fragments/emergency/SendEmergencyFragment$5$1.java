package hk.ralteto.schoolinkdev.fragments.emergency;

/**
 * After the emergency is sent: back to the emergency menu.
 */
class SendEmergencyFragment$5$1 implements Runnable {
    public final SendEmergencyFragment$5 fragment;

    public SendEmergencyFragment$5$1(SendEmergencyFragment$5 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fragment.popFragment();
    }
}
