/*
 * Click handler for a row's delete menu item. It closes the popup, then asks the holder's bound
 * AlarmsAdapter to remove the alarm at the holder's position, read at click time rather than at
 * construction.
 */
package app.alarm.list;

import android.view.View;
import android.widget.PopupWindow;

final public class AlarmDeleteMenuListener implements View.OnClickListener {

    public final AlarmsAdapter.AlarmViewHolder holder;
    public final PopupWindow popup;

    public AlarmDeleteMenuListener(AlarmsAdapter.AlarmViewHolder holder, PopupWindow popup) {
        this.holder = holder;
        this.popup = popup;
    }

    @Override
    final public void onClick(View view) {
        this.popup.dismiss();
        ((AlarmsAdapter) this.holder.getBindingAdapter()).removeAlarm(this.holder.getAdapterPosition());
    }
}
