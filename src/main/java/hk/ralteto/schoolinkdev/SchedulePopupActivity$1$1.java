package hk.ralteto.schoolinkdev;

import android.view.View;

class SchedulePopupActivity$1$1 implements View.OnClickListener
{
  public final SchedulePopupActivity$1 outer;

  public SchedulePopupActivity$1$1(SchedulePopupActivity$1 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onClick(View v)
  {
    // Closing the dialog with this button also ends the popup activity.
    outer.activity.dialog.dismiss();
    outer.activity.finish();
  }
}
