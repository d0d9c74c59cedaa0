package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.content.DialogInterface;

/**
 * Delete cancelled: the dialog just closes.
 */
class PortfolioEditRequest$12 implements DialogInterface.OnClickListener {
    /**
     * Empty: AlertDialog buttons dismiss the dialog on their own.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
