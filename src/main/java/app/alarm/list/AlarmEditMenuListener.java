/*
 * Click handler for a row's edit menu item. It closes the popup first, then has the row's holder
 * open its editor.
 */
package app.alarm.list;

import android.view.View;
import android.widget.PopupWindow;

final public class AlarmEditMenuListener implements View.OnClickListener {
    public final AlarmsAdapter.AlarmViewHolder holder;
    public final PopupWindow popup;

    public AlarmEditMenuListener(AlarmsAdapter.AlarmViewHolder holder, PopupWindow popup) {
        this.holder = holder;
        this.popup = popup;
    }

    @Override
    final public void onClick(View view) {
        this.popup.dismiss();
        this.holder.openEditor();
    }
}
