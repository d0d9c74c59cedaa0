package hk.ralteto.schoolinkdev.fragments.emergency;

/**
 * After the emergency is sent: back to the emergency menu.
 */
class SendEmergencyFragment$5$1 implements Runnable {
    public final SendEmergencyFragment$5 parent;

    public SendEmergencyFragment$5$1(SendEmergencyFragment$5 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Leaves the form for the emergency menu once the send has gone through.
        parent.fragment.popFragment();
    }
}
