package hk.ralteto.schoolinkdev.fragments.emergency;

/**
 * OK of the "fill in every field" message: the form stays as it is.
 */
class SendEmergencyFragment$6 implements Runnable {
    @Override
    public void run() {
    }
}
