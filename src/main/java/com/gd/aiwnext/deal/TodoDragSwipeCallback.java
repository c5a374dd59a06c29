/*
 * Drives drags and swipes on the editor list and changes TDLEditor's static cards and adapter
 * directly. A drag starts in onSelectedChanged, which records the card's position, subtask flag
 * and parentId and, for a parent, pulls its subtasks out so the parent moves alone. onMove swaps
 * cards one step at a time under grouping and checked-state rules. clearView puts the subtasks
 * back after the dropped parent, decides whether a dragged subtask became top-level, fixes
 * parentIds and tidies the original group. Swipes never complete: onChildDraw limits how far the
 * card follows the finger and records where it was released, and convertToAbsoluteDirection turns
 * that release into an action and returns 0.
 */
package com.gd.aiwnext.deal;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gd.aiwnext.deal.Cards.TDLInnerCard;

import app.alarm.list.TdlAdapter;
import app.alarms.CallbackRunSilentlyAction;
import app.alarms.EditorBoundAction;
import app.alarm.NotificationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class TodoDragSwipeCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Set when the finger lifts or the gesture is cancelled during a swipe. releaseX and
     * swipePosition capture the item's x and position at that moment.
     */
    public boolean swipePending = false;
    public float releaseX = 0f;
    public int swipePosition = 0;

    /**
     * Written in onSelectedChanged when a drag starts and read in clearView when it ends.
     */
    public int dragStartPosition;
    public boolean draggedIsSubtask;
    public int dragParentId;
    /**
     * The dragged parent's subtasks, in order, while they are out of the list.
     */
    public List<TDLInnerCard> detachedSubtasks = new ArrayList<>();
    public final TDLEditor editor;

    public TodoDragSwipeCallback(TDLEditor editor, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.editor = editor;
    }

    /**
     * Call only after clearView has added the subtasks back after dragPos. The size is read before
     * the clear because it is the count being reported.
     */
    public Object reinsert(int dragPos) {
        TDLEditor.adapter.notifyItemRangeInserted(dragPos + 1, detachedSubtasks.size());
        detachedSubtasks.clear();
        return null;
    }

    /**
     * With long press off, a drag starts only when the adapter's handle callback calls startDrag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // moveAllowed is decided as follows. Two top-level cards may swap when moving up or when
        // the target has no subtasks. A top-level card moving down onto a subtask only passes the
        // last subtask of that group. Subtasks may move anywhere. A top-level card never moves up
        // onto a subtask.
        int sourcePos = source.getAdapterPosition();
        int targetPos = target.getAdapterPosition();

        // A subtask source passes through the last branch, so it is allowed onto any target.
        boolean moveAllowed = (!TDLEditor.cards.get(sourcePos).isSubtask
                & !TDLEditor.cards.get(targetPos).isSubtask)
                ? ((!TDLEditor.adapter.hasSubtasks(targetPos)) || sourcePos > targetPos)
                : ((!TDLEditor.cards.get(sourcePos).isSubtask & sourcePos < targetPos
                & TDLEditor.cards.get(targetPos).isSubtask)
                ? ((targetPos == TDLEditor.cards.size() - 1)
                || (targetPos < TDLEditor.cards.size() - 1
                && !TDLEditor.cards.get(targetPos + 1).isSubtask))
                : (TDLEditor.cards.get(sourcePos).isSubtask
                || (!TDLEditor.cards.get(sourcePos).isSubtask
                & !TDLEditor.cards.get(targetPos).isSubtask
                & targetPos < sourcePos)));

        if (moveAllowed) {
            // pastLastCheckedSubtask is an unchecked card dropped onto a checked subtask that ends
            // its run. aboveCheckedSibling is an unchecked subtask moving up onto a checked
            // subtask. Apart from these, a swap needs source and target in the same checked state.
            boolean pastLastCheckedSubtask = TDLEditor.cards.get(targetPos).isSubtask &
                    !TDLEditor.cards.get(sourcePos).checked &
                    TDLEditor.cards.get(targetPos).checked &
                    (targetPos == editor.findSubtaskEnd(targetPos));

            boolean aboveCheckedSibling = targetPos < sourcePos &
                    (TDLEditor.cards.get(sourcePos).isSubtask & TDLEditor.cards.get(targetPos).isSubtask) &
                    !TDLEditor.cards.get(sourcePos).checked &
                    TDLEditor.cards.get(targetPos).checked;

            if (pastLastCheckedSubtask |
                    (TDLEditor.cards.get(sourcePos).checked & TDLEditor.cards.get(targetPos).checked
                            | !TDLEditor.cards.get(sourcePos).checked & !TDLEditor.cards.get(targetPos).checked) |
                    aboveCheckedSibling) {
                // A jump of more than one slot is done as adjacent swaps, each with its own
                // notifyItemMoved. For example, 2 to 5 swaps (2,3), (3,4) and (4,5).
                if (targetPos - sourcePos > 1) {
                    for (int i = sourcePos; i < targetPos; i++) {
                        Collections.swap(TDLEditor.cards, i, i + 1);
                        TDLEditor.adapter.notifyItemMoved(i, i + 1);
                    }
                } else if (sourcePos - targetPos > 1) {
                    for (int i = sourcePos; i > targetPos; i--) {
                        Collections.swap(TDLEditor.cards, i, i - 1);
                        TDLEditor.adapter.notifyItemMoved(i, i - 1);
                    }
                } else if (Math.abs(targetPos - sourcePos) == 1) {
                    Collections.swap(TDLEditor.cards, sourcePos, targetPos);
                    TDLEditor.adapter.notifyItemMoved(sourcePos, targetPos);
                }
            }
        }

        // True is returned in every case, even when no card moved.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * Runs when a drag or swipe ends. The text field disabled in onSelectedChanged is made
     * editable again.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        int pos = viewHolder.getAdapterPosition();
        TdlAdapter.TdlViewHolder tdlHolder = (TdlAdapter.TdlViewHolder) viewHolder;
        EditText contentText = tdlHolder.contentText;
        contentText.clearFocus();
        contentText.setFocusable(true);
        contentText.setFocusableInTouchMode(true);
        contentText.setEnabled(true);

        // Вставка подзадач обратно (если они были)
        if (!detachedSubtasks.isEmpty()) {
            // The subtasks go back right after the parent's new position, in their original order.
            int insertPos = pos + 1;
            for (TDLInnerCard card : detachedSubtasks) {
                TDLEditor.cards.add(insertPos, card);
                insertPos++;
            }

            Function0 bound = new EditorBoundAction(this, pos);
            try {
                bound.invoke();
            } catch (Exception e) {
                NotificationUtils.waitAndRun(10, new CallbackRunSilentlyAction(bound));
            }

            TDLEditor.adapter.notifyItemChanged(pos);
        }

        // Проверка завершения drag
        boolean becomesTopLevel = (pos != dragStartPosition
                && draggedIsSubtask)
                && ((pos > 0) ? (!TDLEditor.cards.get(pos - 1).isSubtask
                ? ((pos + 1 < TDLEditor.cards.size())
                ? !TDLEditor.cards.get(pos + 1).isSubtask
                : (pos + 1 == TDLEditor.cards.size()))
                : (TDLEditor.cards.get(pos - 1).checked & !TDLEditor.cards.get(pos).checked)) :
                ((pos == 0) ? (pos + 1 < TDLEditor.cards.size()
                        && !TDLEditor.cards.get(pos + 1).isSubtask) : false));

        if (becomesTopLevel) {
            TDLEditor.cards.get(pos).isSubtask = false;
        }

        if (becomesTopLevel)
            TDLEditor.adapter.notifyItemChanged(pos);

        // Обновление parentId
        if (TDLEditor.cards.get(pos).isSubtask) {
            TDLInnerCard card = TDLEditor.cards.get(pos);
            int parent = -1;
            for (int i = pos; i >= 0; i--) {
                if (!TDLEditor.cards.get(i).isSubtask) {
                    parent = i;
                    break;
                }
            }
            int subend = editor.findSubtaskEnd(pos);
            if (subend != -1 && parent != -1)
                TDLEditor.adapter.notifyItemRangeChanged(parent, subend - parent + 1);
            card.parentId = TDLEditor.cards.get(parent).itemId;
        }

        // Neighbouring top-level rows are refreshed so their group look matches the new order; a
        // notify that throws is ignored.
        if (pos + 1 < TDLEditor.cards.size() && !TDLEditor.cards.get(pos + 1).isSubtask)
            try {
                TDLEditor.adapter.notifyItemChanged(pos + 1);
            } catch (Exception e) {
            }

        if (pos - 1 >= 0 && !TDLEditor.cards.get(pos - 1).isSubtask)
            try {
                TDLEditor.adapter.notifyItemChanged(pos - 1);
            } catch (Exception e) {
            }

        // Обработка контейнера задачи — перемещение в конец если вся группа выполнена
        int actualParent = editor.findIndexByInternal(dragParentId);
        if (actualParent != -1) {
            editor.applyGroupAction(actualParent);
            editor.maybeCollapseGroup(actualParent);
        }
        // The drag state is used up, so the clearView that ends a later swipe finds none.
        draggedIsSubtask = false;
        dragParentId = -1;

        // Сброс анимации карточки
        tdlHolder.cardLayout.clearAnimation();
        tdlHolder.cardLayout.post(() -> TdlAdapter.resetScale(tdlHolder));
    }

    /**
     * During a swipe, a touch listener on the list records the card's x and position when the
     * finger lifts or the gesture is cancelled.
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            recyclerView.setOnTouchListener((v, event) -> {
                swipePending = (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP);
                if (swipePending) {
                    releaseX = viewHolder.itemView.getX();
                    swipePosition = viewHolder.getAdapterPosition();
                }
                return false;
            });

            boolean swipingLeft = (dX < 0);
            boolean makingSubtask = dX > 0 & !TDLEditor.cards.get(viewHolder.getAdapterPosition()).isSubtask &
                    !TDLEditor.adapter.hasSubtasks(viewHolder.getAdapterPosition());
            // Since | binds tighter than &&, the 100dp limit applies to both directions. The card
            // follows the finger left, or right for a top-level card without subtasks that is not
            // at 0. Otherwise super is skipped and the card stays drawn where it was.
            if (((viewHolder.getAdapterPosition() > 0) & makingSubtask) | swipingLeft
                    && Math.abs(dX) <= NotificationUtils.dpToPx(editor, 100.0f)) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Only a drag start is handled here; the release call has a null holder and swipes are handled
     * elsewhere.
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            TdlAdapter.TdlViewHolder tdlHolder = (TdlAdapter.TdlViewHolder) viewHolder;
            tdlHolder.cardLayout.clearAnimation();
            tdlHolder.cardLayout.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200).start();
            int itemPos = viewHolder.getAdapterPosition();

            if (TDLEditor.cards.get(itemPos).isSubtask) {
                dragParentId = TDLEditor.cards.get(itemPos).parentId;
            } else {
                // A top-level card has no group to tidy up on drop; -1 matches no itemId.
                dragParentId = -1;
            }
            draggedIsSubtask = TDLEditor.cards.get(itemPos).isSubtask;
            dragStartPosition = itemPos;

            // A parent's subtasks leave the list so it drags alone. For example, a parent at 2
            // with subtasks at 3 and 4 gives end 4; positions 3 to 4 are removed and 2 rows
            // reported removed at 3.
            if (TDLEditor.adapter.hasSubtasks(itemPos)) {
                int end = itemPos + 1;
                for (int i = itemPos + 1; i < TDLEditor.cards.size(); i++) {
                    if (TDLEditor.cards.get(i).isSubtask) {
                        end = i;
                    } else break;
                }

                detachedSubtasks.clear();
                for (int i = itemPos + 1; i <= end; i++) {
                    detachedSubtasks.add(TDLEditor.cards.get(i));
                }
                TDLEditor.cards.subList(itemPos + 1, end + 1).clear();
                TDLEditor.adapter.notifyItemRangeRemoved(itemPos + 1, end - (itemPos + 1) + 1);
            }

            // The text field is disabled during the drag so it cannot take focus or open the
            // keyboard.
            EditText editText = tdlHolder.contentText;
            editText.clearFocus();
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setEnabled(false);
        }
    }

    /**
     * Needs pos > 0. The card joins the group above: it takes the subtask above's parentId, or
     * the itemId of the top-level card above. It also clears the animating flag set before the
     * 300ms delay.
     */
    public static Unit makeSubtask(int pos) {
        TDLEditor.cards.get(pos).isSubtask = true;

        if (TDLEditor.cards.get(pos - 1).isSubtask) {
            TDLEditor.cards.get(pos).parentId = TDLEditor.cards.get(pos - 1).parentId;
        } else {
            TDLEditor.cards.get(pos).parentId = TDLEditor.cards.get(pos - 1).itemId;
        }
        // A range of 2 from pos - 1 refreshes the card above and the new subtask together.
        TDLEditor.adapter.notifyItemRangeChanged(pos - 1, 2);
        TDLEditor.adapter.animating = false;

        if (TDLEditor.cards.get(pos - 1).isSubtask && TDLEditor.cards.get(pos - 1).checked & !TDLEditor.cards.get(pos).checked)
            TDLEditor.adapter.reorderItem(pos);

        return null;
    }

    /**
     * A pending release is turned into an action here, and 0 is returned so the item is not swiped
     * away. A release at or beyond 50dp to the left adds a subtask below the card with the same
     * checked state; its parent is the card's own parent for a subtask, or the card itself
     * otherwise. At or beyond 50dp to the right, a card not at 0 becomes a subtask after 300ms.
     * Anything in between does nothing.
     */
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipePending) {
            swipePending = false;
            float threshold = NotificationUtils.dpToPx(editor, 50.0f);
            if (releaseX <= -threshold) {
                // Свайп влево: новая подзадача под карточкой
                releaseX = 0;
                editor.addCard(swipePosition + 1, "", TDLEditor.cards.get(swipePosition).checked,
                        true, TDLEditor.cards.get(swipePosition).isSubtask ?
                                TDLEditor.cards.get(swipePosition).parentId : TDLEditor.cards.get(swipePosition).itemId);
            } else if (releaseX >= threshold) {
                // Свайп вправо: карточка становится подзадачей
                int pos = swipePosition;
                if (pos > 0) {
                    TDLEditor.adapter.animating = true;
                    NotificationUtils.waitAndRun(300, () -> makeSubtask(pos));
                }
            }
            TDLEditor.recyclerView.setOnTouchListener(null); // снять слушатель касаний
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
}
