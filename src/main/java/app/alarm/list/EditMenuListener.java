/*
 * Click handler for the row popup's edit entry: it dismisses its own popup first, then asks the
 * holder to open the editor for its bound record.
 */
package app.alarm.list;

import android.view.View;
import android.widget.PopupWindow;

final public class EditMenuListener implements View.OnClickListener {
    public final TodoAdapter.TodoViewHolder holder;
    public final PopupWindow popup;

    public EditMenuListener(TodoAdapter.TodoViewHolder holder, PopupWindow popup) {
        this.holder = holder;
        this.popup = popup;
    }

    @Override
    final public void onClick(View view) {
        this.popup.dismiss();
        this.holder.openEditor();
    }
}
