package hk.ralteto.schoolinkdev;

import android.content.DialogInterface;

class SchedulePopupActivity$1$2 implements DialogInterface.OnDismissListener
{
  public final SchedulePopupActivity$1 outer;

  public SchedulePopupActivity$1$2(SchedulePopupActivity$1 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    // Any dismissal of the dialog also ends the popup activity.
    outer.activity.finish();
  }
}
