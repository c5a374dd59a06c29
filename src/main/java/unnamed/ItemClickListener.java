/*
 * Handles clicks on rows of a vibration pattern list, with the behavior chosen by type. Type 0
 * selects the clicked row, redraws the old and new rows, fires the adapter's onPatternSelected
 * callback and plays that row's pattern once. Type 1 deletes the clicked row and moves the
 * selected index down when needed. Any other type throws a NullPointerException through throw
 * null. The adapter and holder are stored as Object and cast on each click.
 */
package unnamed;

import android.view.View;

import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Support.Views.RadioLayout;

import app.alarm.VibrationPatterns;
import app.alarm.list.VibrationPatternAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener implements View.OnClickListener {
    public final int type;
    public final Object adapter;
    public final Object holder;

    @Override
    public final void onClick(View view) {
        // Deletion branch.
        if (type != 0) {
            if (type != 1) {
                throw null;
            }
            int position = ((VibrationPatternAdapter.PatternViewHolder) holder).getAdapterPosition();
            int selected = ((VibrationPatternAdapter) adapter).selectedIndex;
            // Removing at or before the selection shifts it down by one. For example, with
            // selected 3, removing row 3 or row 1 leaves selected at 2, while removing row 5
            // leaves it at 3.
            if (position == selected) {
                ((VibrationPatternAdapter) adapter).selectedIndex = selected - 1;
                ((VibrationPatternAdapter) adapter).notifyItemChanged(((VibrationPatternAdapter) adapter).selectedIndex);
            } else if (position < selected) {
                ((VibrationPatternAdapter) adapter).selectedIndex = selected - 1;
                ((VibrationPatternAdapter) adapter).notifyItemChanged(((VibrationPatternAdapter) adapter).selectedIndex);
            }
            ((VibrationPatternAdapter) adapter).patterns.remove(position);
            ((VibrationPatternAdapter) adapter).notifyItemRemoved(position);
            ((VibrationPatternAdapter) adapter).onPatternSelected.invoke();
        } else {
            // Keeps the previous selection so that row is redrawn only when the selection actually
            // moved.
            int lastSelected = ((VibrationPatternAdapter) adapter).selectedIndex;
            ((VibrationPatternAdapter) adapter).selectedIndex = ((VibrationPatternAdapter.PatternViewHolder) holder).getAdapterPosition();
            if (lastSelected != ((VibrationPatternAdapter) adapter).selectedIndex) {
                ((VibrationPatternAdapter) adapter).notifyItemChanged(lastSelected);
            }
            View itemView = ((VibrationPatternAdapter.PatternViewHolder) holder).itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            // Checks the clicked row's radio control at once, before the adapter redraws it.
            View findViewById = itemView.findViewById(R.id.patternChecker);
            Intrinsics.checkNotNullExpressionValue(findViewById, "holder.itemView.patternChecker");
            ((RadioLayout) findViewById).setChecked(true);
            ((VibrationPatternAdapter) adapter).notifyItemChanged(((VibrationPatternAdapter) adapter).selectedIndex);
            ((VibrationPatternAdapter) adapter).onPatternSelected.invoke();
            ((VibrationPatternAdapter) adapter).vibrator.cancel();
            ((VibrationPatternAdapter) adapter).vibrator.vibrate(VibrationPatterns.toTimings(((VibrationPatternAdapter) adapter).patterns.get(((VibrationPatternAdapter.PatternViewHolder) holder).getAdapterPosition()).pattern), -1);
        }
    }

    public ItemClickListener(int type, Object adapter, Object holder) {
        this.type = type;
        this.adapter = adapter;
        this.holder = holder;
    }
}
