/*
 * Handles the positive button of the delete dialog. It parses activityId as an int and sends it
 * with the user's ID to PortfolioManager, and $10 handles the outcome.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.content.DialogInterface;

import hk.ralteto.schoolinkdev.managers.PortfolioManager;

/**
 * Delete confirmed: deletes the record.
 */
class PortfolioEditRequest$11 implements DialogInterface.OnClickListener {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$11(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // activityId must hold a decimal integer, or parseInt throws NumberFormatException before
        // any request is made.
        PortfolioManager.deletePortfolioRecord(Integer.parseInt(fragment.activityId), fragment.user.userID, new PortfolioEditRequest$10(fragment));
    }
}
