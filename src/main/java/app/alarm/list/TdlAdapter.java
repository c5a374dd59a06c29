/*
 * Runs a to-do list in a RecyclerView where a top-level card followed by a run of cards with
 * isSubtask set forms a group. The display order is the order of cards. Binding picks each row's
 * background from its place in a group and wires the row's text, checkbox, alarm and delete
 * controls back into this adapter. Checking a card moves it or its whole group to the end
 * (moveToEnd); unchecking moves it back above the checked cards (reorderItem, moveAfterGroup).
 * Typing a newline splits a card, and backspace merges it into the card above. Delayed follow-ups
 * run through NotificationUtils.waitAndRun, and the shared animating flag makes the user handlers
 * ignore input until they finish.
 */
package app.alarm.list;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.gd.aiwnext.deal.Cards.TDLInnerCard;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Support.Views.ListCheckBox;
import com.gd.aiwnext.deal.Support.Views.SEditText;
import com.gd.aiwnext.deal.TDLEditor;

import app.ui.DateTimePickerFragment;

import java.util.List;

import app.alarm.NotificationUtils;
import kotlin.Unit;

/**
 * Groups are implicit: a card heads a group only while the card after it is a subtask, so every
 * insert, move or removal can change which rows are group headers and which subtask is the last
 * one.
 */
public  class TdlAdapter extends RecyclerView.Adapter
{
  /**
   * Host screen; supplies the context for dp conversion and resources, plus the index helpers
   * (findSubtaskEnd, findIndexByInternal) that the moves depend on.
   */
  public TDLEditor editor;
  public TouchListener touchListener;
  /**
   * The list given to the constructor is stored as is; every move here mutates it in place and
   * then sends the matching notify call.
   */
  public List<TDLInnerCard> cards;
  /**
   * Set in onCreateViewHolder just before the holder is built, because the holder constructor
   * reads it to reach the Activity theme.
   */
  public View currentView;
  public SharedPreferences prefs;
  /**
   * True while a delayed move or group action is pending; the check, delete, backspace and alarm
   * handlers do nothing while it is set.
   */
  public boolean animating = false;
  /**
   * Not created here; showPopupAt and moveItem require it to be assigned, while onFocusChange
   * tolerates null.
   */
  public PopupWindow popup;
  /**
   * Cleared by moveItem and set again 100 ms later.
   */
  public boolean ready= true;
  /**
   * -1 when idle; while reorderItem unchecks a subtask under a checked header, it holds that
   * subtask's itemId, both to keep the sibling subtasks' checked state and to find the subtask
   * again after the group has moved.
   */
  public int pendingPosition  = -1;
  /**
   * Asks the editor to collapse the group headed at position - 1, then clears animating; returns
   * null to satisfy the Unit-returning callback type.
   */
  public Unit collapseParentGroup(int position )
  {
    editor.maybeCollapseGroup(position - 1);

    animating  = false;
    return null;
  }
  /**
   * Returns null if the chain runs out of wrappers before an Activity is found; the callers here
   * use the result without checking.
   */
  public final Activity findActivity(View view)
  {
    // Walks up the context chain to find the hosting Activity.
    Context context = view.getContext();
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }
  /**
   * Receives the holder along with the raw event so the listener knows which row's drag handle was
   * touched.
   */
  public interface TouchListener
  {
    void onTouch(RecyclerView.ViewHolder vh, MotionEvent event);
  }

  public class TdlViewHolder extends RecyclerView.ViewHolder
  {
    public LinearLayout cardLayout;
    public ListCheckBox doneCheckBox;
    public SEditText contentText;
    public ImageView deleteButton;
    public ImageView addAlarmButton;
    public AppCompatImageView modifyAlarmButton;
    public FrameLayout dragHandle;
    public View subtaskSeparator;
    public TdlViewHolder(View view, TouchListener touchListener)
    {
      super(view);
      cardLayout = (LinearLayout) view.findViewById(R.id.cardViewTdlInner);

      modifyAlarmButton = (AppCompatImageView) view.findViewById(R.id.ModifyAlarm);
      addAlarmButton = (ImageView) view.findViewById(R.id.AddAlarm);
      doneCheckBox = (ListCheckBox) view.findViewById(R.id.EventDone);
      // Relies on currentView being the view this holder wraps, which onCreateViewHolder
      // guarantees by assigning it before this constructor runs.
      doneCheckBox.setTheme(findActivity(currentView).getTheme());
      contentText = (SEditText) view.findViewById(R.id.EventContentText);
      deleteButton = (ImageView) view.findViewById(R.id.DeleteEvent);
      subtaskSeparator =  view.findViewById(R.id.subtaskSeparator);
      contentText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

      dragHandle = (FrameLayout) view.findViewById(R.id.dragView);
      // Returning false leaves the event unconsumed, so normal touch handling continues after the
      // listener sees it.
      dragHandle.setOnTouchListener((v, event) ->
                                       {
                                         touchListener.onTouch(this, event);
                                         return false;
                                       });
      // One watcher per holder: it follows whatever position the holder is bound to.
      contentText.addTextChangedListener(new PredictionWatcher(TdlAdapter.this, this));
    }
  }

  /**
   * Places the popup horizontally so its right edge lines up with the anchor's right edge, shifted
   * left by 57 dp. Example: position[0] 100, width 200, size 300 gives 100 + 100 - 300 + 100 = 0,
   * minus 57 dp. Without offset it sits size2 above position[1], overlapping by 9 dp; with offset
   * it sits below the view, also overlapping by 9 dp.
   */
  public void showPopupAt(int[] position, View view, int size, boolean offset, int size2, View view1)
  {
    float x = position[0] + (float)view.getWidth()/2;
    float w = size;
    x = x-w+view.getWidth()/2;
    x-= NotificationUtils.dpToPx(editor, 57);
    float y;

    if(!offset)
    {
      y = position[1] - size2 + NotificationUtils.dpToPx(editor,  9);
      // A popup already on screen is moved with update instead of being shown a second time.
      if (!popup.isShowing())
      {
        popup.setHeight(size2);
        popup.showAtLocation(view1, 0, (int) x,(int)y);
      }
      else
        popup.update((int)x, (int)y, size, size2);
    }
    else
    {
      y = (float)position[1] +view.getHeight()- NotificationUtils.dpToPx(editor, 9);
      if (!popup.isShowing())
      {
        popup.setHeight(size2);
        popup.showAtLocation(view1, 0, (int)x, (int)y);
      }
      else
        popup.update((int)x,(int)y, size, size2);

    }
  }

  /**
   * Puts the cursor at the end only once the EditText holds as many characters as the card's name.
   * Until then the row has not been rebound with the new text, so the check is retried every 100
   * ms.
   */
  public Unit restoreCursor(TdlViewHolder holder)
  {
    if(holder.contentText.getText().length() != cards.get(holder.getAdapterPosition()).name.length())
      scheduleCursorRestore(holder);
    else holder.contentText.setSelection(holder.contentText.getText().length());

    return null;
  }

  /**
   * Appends nothing: it overwrites the name of the card at assignTo with the name of the card at
   * orig, then removes orig. The removal has three cases: a lone subtask, a group header (whose
   * subtasks are promoted first), or a plain card.
   */
  public final void moveItem(TdlViewHolder holder, int assignTo, int orig)
  {
    cards.get(assignTo).name = cards.get(orig).name;
    notifyItemChanged(assignTo);
    NotificationUtils.waitAndRun(100, () -> restoreCursor(holder));
    if (cards.get(orig).isSubtask)
    {
      cards.remove(orig);
      notifyItemRemoved(orig);
      // The neighbours are rebound because whether a subtask is drawn as the middle or the bottom
      // of its group depends on the card next to it.
      if (orig - 1 >= 0)
        notifyItemChanged(orig - 1);
      if (orig + 1 < cards.size())
        notifyItemChanged(orig + 1);
    }
    else if (hasSubtasks(orig))
    {
      // The header's subtasks become top-level items (isSubtask false, parentId 0) before the
      // header is removed.
      int end = editor.findSubtaskEnd(orig + 1);
      for(int i = orig + 1; i <= end; ++i)
        {
          cards.get(i).isSubtask = false;
          cards.get(i).parentId = 0;

        }


      // Covers the promoted cards orig + 1 through end, i.e. end - orig items; with orig 2 and end
      // 5 that is 3 items starting at 3.
      notifyItemRangeChanged(orig + 1, (end-orig-1) + 1);

      cards.remove(orig);
      notifyItemRemoved(orig);
    }
    else
    {
      cards.remove(orig);
      notifyItemRemoved(orig);
    }

    popup.dismiss();

    ready = false;
    NotificationUtils.waitAndRun(100, () -> {
                                        ready = true;return null;
    });


  }

  public final void scheduleCursorRestore(TdlViewHolder holder)
  {
    NotificationUtils.waitAndRun(100, () -> restoreCursor(holder));
  }

  /**
   * Unchecks the card at finalPosition and moves it up to just below the unchecked cards. A
   * top-level card moves with its whole group; a subtask moves inside its group, and if its header
   * is checked, the header's group is first moved and unchecked.
   */
  public void reorderItem(int finalPosition)
  {

    if (!cards.get(finalPosition).isSubtask)
    {
      // If a top-level bullet is unchecked, and there are some checked bullets
      // above it, it should be moved to the point where there are no more checked
      // top-level bullets
      int insertPosition = -1;

      // The scan stops at the first checked top-level card. The clicked card still has checked set
      // at this point, so the scan never goes past it. insertPosition ends at the last index of
      // the unchecked prefix, counting a group's subtasks. Example: A, B, b1, b2, C checked gives
      // 3.
      for (int i = 0; i < cards.size(); ++i)
      {
        if (!cards.get(i).isSubtask)
        {
          if (cards.get(i).checked)
            break;

          if (!hasSubtasks(i))
            insertPosition = i;
          else
            insertPosition = editor.findSubtaskEnd(i + 1);
        }
      }

      if (hasSubtasks(finalPosition))
      {
        // Header plus subtasks. Example: finalPosition 5 with the group ending at 7 gives 3 items.
        // With insertPosition 1 they move 5→2, 6→3, 7→4, keeping their order because each target
        // lies above its source.
        int numSubItems = (editor.findSubtaskEnd(finalPosition + 1) -
                           finalPosition) + 1;
        int originalLength = numSubItems;

        while (numSubItems > 0)
        {
          int index = originalLength - numSubItems;

          int fromPos = finalPosition + index;
          // A negative insertPosition means no unchecked top-level card sits above, so the group
          // goes to the top.
          int toPos = insertPosition < 0 ? 0 + index : insertPosition + 1 + index;

          // The header is always unchecked. Subtasks are unchecked only in a direct call; in the
          // nested call made for a subtask (pendingPosition set), they keep their own state.
          if(!cards.get(fromPos).isSubtask)
            cards.get(fromPos).checked = false;

          else if(pendingPosition == -1 )
          {
            cards.get(fromPos).checked = false;
          }

          cards.add(toPos, cards.remove(fromPos));
          notifyItemChanged(fromPos);
          notifyItemMoved(fromPos, toPos);
          --numSubItems;
        }

        return;
      }



      cards.get(finalPosition).checked = false;

      // No move is needed when the slot after the prefix is the card itself or the list end; the
      // row is only rebound to show its new state.
      if (insertPosition == cards.size() - 1 | insertPosition == finalPosition)
        notifyItemChanged(finalPosition);
      else
      {
        notifyItemChanged(finalPosition);

        cards.add(insertPosition < 0 ? 0 : insertPosition + 1,
                  cards.remove(finalPosition));
        notifyItemMoved(finalPosition, insertPosition < 0 ? 0 : insertPosition + 1);
      }

    }
    else
    {
      // For a subtask, insertPosition is the index of its header, located through parentId.
      int insertPosition = editor.findIndexByInternal(cards.get(finalPosition).parentId);
      if (cards.get(insertPosition).checked)
      {
        pendingPosition = cards.get(finalPosition).itemId;

        reorderItem(insertPosition);
        // The nested call moved the group, so both the subtask and its header are looked up again
        // by id before moveAfterGroup uses their indexes.
        int parentPosition = editor.findIndexByInternal(cards.get(editor.findIndexByInternal(pendingPosition)).parentId);
        finalPosition = editor.findIndexByInternal(pendingPosition);
        pendingPosition = -1;

        moveAfterGroup(finalPosition, parentPosition);
      }
      else
      {

        moveAfterGroup( finalPosition, insertPosition);
      }


    }

  }

  /**
   * Unchecks the card, then walks forward from the header over subtasks that are not checked; the
   * walk may reach the card itself, since it was just unchecked. Example: header 3, subtask 4
   * unchecked, 5 checked, card at 6: the walk stops at 4 and the card moves to 5.
   */
  public final void moveAfterGroup(int finalPosition, int originalPosition)
  {
    cards.get(finalPosition).checked = false;

    // Find the last unchecked subtask of the group.
    int lastInGroup = originalPosition;
    int next;

    while (true)
    {
      next = lastInGroup + 1;
      if (next >= cards.size() || !cards.get(next).isSubtask || cards.get(next).checked)
        break;
      lastInGroup = next;
    }
    // Already in place, either at the list end or at the end of the unchecked run, so the row is
    // only rebound.
    if (lastInGroup == cards.size() - 1 || lastInGroup == finalPosition)
      notifyItemChanged(finalPosition);
    else
    {
      notifyItemChanged(finalPosition);
      int insertPosition = lastInGroup >= 0 ? next : 0;
      cards.add(insertPosition, cards.remove(finalPosition));
      notifyItemMoved(finalPosition, insertPosition);
      animating = true;
      final int finalOriginal = originalPosition;
      // originalPosition is captured from before the move; the group action runs 300 ms later, and
      // animating blocks input until then.
      NotificationUtils.waitAndRun(300, () -> {
        editor.applyGroupAction(finalOriginal);
        animating = false;
        return null;
      });

    }
  }

  /**
   * Marks the card checked, clears its alarm and sends it to the end of the list, or, for a
   * subtask, to the end of its group. It reports the number of cards completed to the editor.
   */
  public void moveToEnd(int finalPosition)
  {
    if (!cards.get(finalPosition).isSubtask)
    {
      if (!hasSubtasks(finalPosition))
      {
        resetItemFlags(finalPosition);

        cards.add(cards.remove(finalPosition));
        notifyItemChanged(finalPosition);
        notifyItemMoved(finalPosition, cards.size() - 1);
        if (finalPosition == 0)
          TDLEditor.recyclerView.getLayoutManager().scrollToPosition(finalPosition);
        editor.addCompleted(1);
      }
      else
      {
        // Each removal at finalPosition shifts the next group member into that index, so appending
        // repeatedly moves the header and all its subtasks to the end in their original order.
        int end = editor.findSubtaskEnd(finalPosition + 1);
        int numSubItems = (end - finalPosition) + 1;
        final int originalLength = numSubItems;

        while (numSubItems > 0)
        {
          resetItemFlags(finalPosition);

          cards.add(cards.remove(finalPosition));
          notifyItemChanged(finalPosition);
          --numSubItems;
          notifyItemMoved(finalPosition, cards.size() - 1);
        }

        editor.addCompleted(originalLength);
      }
    }
    else
    {
      // After the removal the run shrinks by one, so inserting at the old groupEnd puts the card
      // just after the remaining subtasks. Example: subtasks 4..7 and card 5 leaves 4..6, and the
      // card goes in at 7.
      int groupEnd = editor.findSubtaskEnd(finalPosition);
      resetItemFlags(finalPosition);

      cards.add(groupEnd, cards.remove(finalPosition));
      notifyItemChanged(finalPosition);
      notifyItemMoved(finalPosition, groupEnd);
      animating = true;
      // The follow-up checks whether the group still has any unchecked subtasks once the move
      // animation has had 300 ms.
      NotificationUtils.waitAndRun(300, () -> onDelayedMove(finalPosition));
      editor.addCompleted(1);
    }
  }

  /**
   * Empty date and time make onBindViewHolder show the add-alarm button again.
   */
  public final void resetItemFlags(int position)
  {
      cards.get(position).checked = true;

      cards.get(position).hasAlarm = false;
      cards.get(position).date = "";
      cards.get(position).time = "";
  }

  /**
   * The card's pendingId is queued in pendingCancelIds before the card leaves the list.
   * Callers that notify a whole range pass false for notifyRemoved.
   */
  public final void removeItem(int position, boolean notifyPrevious, boolean notifyRemoved)
  {

    TDLEditor.pendingCancelIds.add(cards.get(position).pendingId);
    cards.remove(position);
    // Rebinding the previous row lets its group background follow its new neighbour.
    if ( notifyPrevious )
      notifyItemChanged(position - 1);
    if ( notifyRemoved)
      notifyItemRemoved(position);
  }

  /**
   * True only for a top-level card directly followed by a subtask; subtasks and the last card
   * always give false.
   */
  public boolean hasSubtasks(int position)
  {
    if (!cards.get(position).isSubtask)
    {
      if (position+1>= cards.size())
        return false;

      return cards.get(position + 1).isSubtask;
    }
    else
    {
      return false;
    }
  }

  @Override
  public int getItemCount()
  {
    return cards.size();
  }
  public TdlAdapter(List<TDLInnerCard> eventsList, TDLEditor editor, TouchListener touchListener)
  {
    super();
    this.cards = eventsList;
    this.editor = editor;
    this.touchListener = touchListener;
    // Opened in mode 0 (MODE_PRIVATE); its "Deal" boolean lifts the 30-card limit in canAddItem
    // and allows subtask reminders.
    prefs = editor.getSharedPreferences("Deal", 0);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Inflated with attachToRoot false because RecyclerView attaches item views itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tdl_inner_item, parent, false);
    currentView = view;
    return new TdlViewHolder(view, touchListener);
  }

  /**
   * Goes through the checkbox's click listener, so a checked card is unchecked and reordered via
   * onCheckClick; an unchecked card is left alone.
   */
  public static void performCheckClick(TdlViewHolder holder)
  {
    ListCheckBox checkbox = holder.doneCheckBox;
    if (checkbox.checked)
    {
      checkbox.callOnClick();
    }
  }

  public static void resetScale(TdlViewHolder holder)
  {
    holder.cardLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
  }

  /**
   * Reads the card through getAdapterPosition on every access rather than the position argument.
   * The listeners are set again on every bind because holders are recycled between positions.
   */
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
  {
    final TdlViewHolder holderTDLInner = (TdlViewHolder) holder;
    holderTDLInner.contentText.setText(cards.get(holderTDLInner.getAdapterPosition()).name);
    View view = holderTDLInner.itemView;
    LinearLayout customLayout = (LinearLayout) view.findViewById(R.id.cardViewTdlInner);
    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.dragView);
    int margin = 0;
    // Top-level rows get a 5 dp top gap; subtasks get none, so that the rows of a group touch, and
    // an 18 dp indent on the drag handle.
    int topMargin = (int) NotificationUtils.dpToPx(editor, 5);

    if (hasSubtasks(holderTDLInner.getAdapterPosition()))
    {
      // This is a subtask header.
      customLayout.setBackground(editor.getResources().getDrawable(R.drawable.layouts_bg_top_only));
    }
    else if (cards.get(holderTDLInner.getAdapterPosition()).isSubtask)
    {
      margin = (int) NotificationUtils.dpToPx(editor, 18);
      topMargin = 0;

      // This is a subtask.
      boolean isLastSubItem = false;

      // Last subtask of a run: the next card is top-level or there is no next card.
      if (cards.get(holderTDLInner.getAdapterPosition()).isSubtask)
      {
        int nextPosition = holderTDLInner.getAdapterPosition() + 1;

        if (nextPosition >= cards.size())
          isLastSubItem = true;
        else isLastSubItem = !cards.get(nextPosition).isSubtask;
      }
      if (isLastSubItem)
      {
        customLayout.setBackground(editor.getResources().getDrawable(R.drawable.layouts_bg_bottom_only));
      }
      else
      {
        // This is not the last subtask.
        customLayout.setBackground(editor.getResources().getDrawable(R.drawable.layouts_bg_center));
      }
    }
    else
    {
      // This is a top-level item that is not a group.
      customLayout.setBackground(editor.getResources().getDrawable(R.drawable.layouts_bg));
    }

    // The cast requires cardViewTdlInner to be the item's root view, whose params belong to the
    // RecyclerView; the drag handle's parent must likewise be a LinearLayout.
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) customLayout.getLayoutParams();
    layoutParams.topMargin = topMargin;
    ((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).leftMargin = margin;

    if (cards.get(holderTDLInner.getAdapterPosition()).isSubtask)
      holderTDLInner.subtaskSeparator.setVisibility(View.VISIBLE);
    else
      holderTDLInner.subtaskSeparator.setVisibility(View.GONE);

    // Replaced on each bind so the filter refers to the holder now being bound.
    holderTDLInner.contentText.setFilters(new InputFilter[]{
      (source, start, end, dest, dstart, dend)-> onNewlineInput(holderTDLInner, source, start, end, dest, dstart, dend)
    });
    if (cards.get(holderTDLInner.getAdapterPosition()).checked)
    {
      holderTDLInner.doneCheckBox.setChecked(true);
      // Same colour with an alpha prefix, which dims checked cards.
      holderTDLInner.contentText.setTextColor(Color.parseColor("#603c3c3c"));
    }
    else
    {
      holderTDLInner.doneCheckBox.setChecked(false);
      holderTDLInner.contentText.setTextColor(Color.parseColor("#3c3c3c"));
    }
    // Shows the add button only when both date and time are empty; either one present shows the
    // active bell.
    if ((cards.get(holderTDLInner.getAdapterPosition()).date.length() == 0)
       & (cards.get(holderTDLInner.getAdapterPosition()).time.length() ==0))
    {
      holderTDLInner.addAlarmButton.setVisibility(View.VISIBLE);
      holderTDLInner.modifyAlarmButton.setVisibility(View.GONE);
    }
    else
    {
      holderTDLInner.addAlarmButton.setVisibility(View.GONE);
      holderTDLInner.modifyAlarmButton.setVisibility(View.VISIBLE);
      holderTDLInner.modifyAlarmButton.setImageResource(R.drawable.notes_bell_active);
    }

    holderTDLInner.contentText.setOnFocusChangeListener(
       (v, hasFocus) -> onFocusChange(holderTDLInner,  v,hasFocus)
    );
    holderTDLInner.deleteButton.setVisibility(View.GONE);

    holderTDLInner.contentText.setOnBackListener(()->{
      holderTDLInner.deleteButton.setVisibility(View.GONE);
      holderTDLInner.contentText.clearFocus();
    });
    holderTDLInner.contentText.setOnDeleteListener(()->{
      onBackspace(holderTDLInner);
    });

    holderTDLInner.addAlarmButton.setOnClickListener
       (v -> showSubtaskReminder(holderTDLInner, v));

    holderTDLInner.modifyAlarmButton.setOnClickListener
       (v -> showReminderDialog(holderTDLInner, position, v));

    holderTDLInner.doneCheckBox.setOnClickListener(
       (v) -> onCheckClick(holderTDLInner, v)
    );

    holderTDLInner.deleteButton.setOnClickListener
       (v -> onDeleteClick(holderTDLInner, v));


  }

  /**
   * Both operands are evaluated (non-short-circuit |); either the flag or fewer than 30 cards
   * allows another card.
   */
  public boolean canAddItem()
  {
    return prefs.getBoolean("Deal", false) | cards.size() < 30;
  }

  /**
   * Runs after the subtask moved in moveToEnd, reading parentId from whichever card now occupies
   * finalPosition. If the group then has no unchecked subtasks left, its header is checked and
   * moved to the end as well.
   */
  public Unit onDelayedMove(int finalPosition)
  {
    editor.applyGroupAction(editor.findIndexByInternal(cards.get(finalPosition).parentId));

    int dNum = editor.findIndexByInternal(cards.get(finalPosition).parentId);
    if (countSubtasks(dNum) == 0)
      moveToEnd(dNum);

    animating = false;

    return null;
  }

  /**
   * The first picker callback clears the alarm. clearReminder finds the card through the holder's
   * current adapter position, not the position captured at bind time.
   */
  public void showReminderDialog(TdlViewHolder holderTDLInner, int position, View v)
  {
    if (!animating)
    {
      holderTDLInner.contentText.clearFocus();

      FragmentManager fm = findActivity(v).getFragmentManager();

      DialogFragment newFragment = new DateTimePickerFragment(()-> {
        clearReminder(holderTDLInner,position);
      },() ->{ },  holderTDLInner.getAdapterPosition(), cards.get(holderTDLInner.getAdapterPosition()).time, cards.get(holderTDLInner.getAdapterPosition()).date);
      newFragment.setCancelable(true);
      newFragment.show(fm, "tag");
    }
  }


  public void clearReminder(TdlViewHolder holderTDLInner, int position)
  {
    cards.get(holderTDLInner.getAdapterPosition() ).time = "";
    cards.get(holderTDLInner.getAdapterPosition()).date = "";
    cards.get(holderTDLInner.getAdapterPosition()).hasAlarm = false;
    notifyItemChanged(holderTDLInner.getAdapterPosition());
  }

  /**
   * Acts as the input filter: returning "" drops the inserted text and null keeps it. On a
   * newline, the text after the cursor becomes a new card placed after this subtask or after this
   * card's group. Example: "buy milk" with the cursor after "buy " keeps "buy " here and adds
   * "milk". The new card copies the checkbox state, isSubtask and parentId.
   */
  public CharSequence onNewlineInput
     (TdlViewHolder tdl,  CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
  {
    if (source.toString().endsWith("\n"))
    {
      if (canAddItem())
      {
        String remainingSource = tdl.contentText.getText().toString().substring(tdl.contentText.getSelectionStart(), tdl.contentText.getText().length());
        tdl.contentText.setText(tdl.contentText.getText().toString().substring(0, tdl.contentText.getSelectionStart()));
        int numNewItemPosition = cards.get(tdl.getAdapterPosition()).isSubtask ? tdl.getAdapterPosition() + 1 : findNextTopLevel(tdl.getAdapterPosition());

        editor.addCard(numNewItemPosition, remainingSource, tdl.doneCheckBox.checked, cards.get(tdl.getAdapterPosition()).isSubtask, cards.get(tdl.getAdapterPosition()).parentId);
      }
      else
        editor.openPremium("TODOS");

      return "";
    }
    return null;
  }

  /**
   * Returns the index of the next top-level card after position, or cards.size() when only
   * subtasks follow. Example: size 6 with subtasks at 3 and 4 and position 2 gives 5; with
   * subtasks at 3, 4 and 5 it gives 6.
   */
  public final int findNextTopLevel(int position)
  {
    int positionToUse = position + 1;

    for (int j = position + 1; j < cards.size(); ++j)
    {
      if (!cards.get(j).isSubtask)
        return positionToUse = j;
      else positionToUse = j == cards.size() - 1 ? j + 1 : j;
    }

    return positionToUse;
  }

  public void onCheckClick(TdlViewHolder holder, View view)
  {
    if (!animating)
    {
      // This will change the checked status; if it was unchecked it will be checked, and vice versa.
      holder.doneCheckBox.setChecked(!holder.doneCheckBox.checked );
      // Reads the checkbox after it was toggled, so a newly checked card goes to the end and a
      // newly unchecked one is reordered.
      if (holder.doneCheckBox.checked)
        moveToEnd(holder.getAdapterPosition());
      else reorderItem(holder.getAdapterPosition());
    }
  }

  public void onDeleteClick(TdlViewHolder holder, View view)
  {
    if (!animating)
    {
      // Delete the item associated with this delete button.
      int pos = holder.getAdapterPosition();
      if (!cards.get(pos).isSubtask)
      {
        if(hasSubtasks(pos))
        {
          // Removes the header and all its subtasks at the same index without notifying each one,
          // then sends a single range notification. Example: pos 2 and end 4 gives 3 removals.
          int end = editor.findSubtaskEnd(pos + 1);
          int anim = end-pos+1;
          while(end-pos+1 > 0)
          {
            removeItem(pos, false, false);
            --end;
          }

          notifyItemRangeRemoved(pos, anim);
        }
        else removeItem(pos, false, true);
      }
      else
      {
        removeItem(pos, true, true);

        // The group action is scheduled only when the removed subtask sat directly under its
        // header; animating blocks input for the 300 ms delay.
        if (!cards.get(pos - 1).isSubtask)
        {
          animating = true;
          NotificationUtils.waitAndRun(300, new CollapseParentGroupAction(this, pos));
        }

      }

      editor.refreshEmptyState();

    }


  }

  public void onFocusChange(TdlViewHolder holder,View v, boolean hasFocus)
  {
    if (hasFocus)
    {
      holder.deleteButton.setVisibility(View.VISIBLE);

      // Delayed so that the cursor move lands after the focus change has finished placing the
      // cursor.
      holder.contentText.postDelayed(() -> {
        holder.contentText.setSelection(holder.contentText.getText().toString().length());

      }, 200);
    }
    else
    {
      holder.deleteButton.setVisibility(View.GONE);

      if (popup != null)
        if (popup.isShowing())
          popup.dismiss();
    }
  }

  /**
   * Ignores rows without a position (negative) and group headers. On the first card it deletes
   * only when nothing follows the cursor. Elsewhere it appends the text from the cursor to the end
   * onto the card above, deletes this card through its delete button (and so onDeleteClick), and
   * focuses the card above.
   */
  public void onBackspace(TdlViewHolder holder )
  {
    if (!animating)
    {

      int p = holder.getAdapterPosition();
      if (p < 0 || hasSubtasks(p))
        return;

      if (p == 0 & holder.contentText.getText().toString().substring(holder.contentText.getSelectionStart(), holder.contentText.getText().length()).isEmpty())
        holder.deleteButton.callOnClick();

      else if (p > 0)
        {
          String remainingSource = holder.contentText.getText().toString().substring(holder.contentText.getSelectionStart(), holder.contentText.getText().length());
          cards.get(p - 1).name += remainingSource;
          notifyItemChanged(p - 1);
          // The delete button handles removing this item.
          holder.deleteButton.callOnClick();
          if (p >= 0)
            editor.runOnUiThread(()-> editor.focusCard(p-1));
        }
    }

  }

  public void showSubtaskReminder(TdlViewHolder holder, View v)
  {
    if (!animating)
    {
      // Reminders on subtasks need the "Deal" preference; top-level cards can always open the
      // picker.
      if (cards.get(holder.getAdapterPosition()).isSubtask & !prefs.getBoolean("Deal", false))
      {
        editor.openPremium("SUBTASK_REMINDER");
      }
      else
      {
        holder.contentText.clearFocus();

        FragmentManager fm = findActivity(v).getFragmentManager();

        // NoOpCallback fills the first callback slot; the second unchecks the card via
        // performCheckClick.
        DialogFragment newFragment = new DateTimePickerFragment(NoOpCallback.instance,
                                                                () -> {
                                                performCheckClick(holder);
                                                },  holder.getAdapterPosition(), cards.get(holder.getAdapterPosition()).time, cards.get(holder.getAdapterPosition()).date);
        newFragment.setCancelable(true);
        newFragment.show(fm, "tag");
      }
    }
  }

  /**
   * Counts the unchecked subtasks in the run after parentPosition and stops at the first top-level
   * card; a header whose subtasks are all checked gives 0.
   */
  public final int countSubtasks(int parentPosition)
  {
    int finalPoss = 0;
    for (int i = parentPosition + 1; i < cards.size(); ++i)
    {
      if (cards.get(i).isSubtask)
      {
        if (!cards.get(i).checked)
          finalPoss++;
        continue;
      }
      break;
    }

    return finalPoss;
  }
  public boolean canStartDrag(View view, MotionEvent event)
  {
    // Only while the keyboard has reported a height and the touch is exactly at y 0.
    return (editor.lastKeyboardHeight > 0 && event.getY() == 0);
  }

  /**
   * payload holds candidate card indexes; variants 1 to 3 merge entry 0, 1 or 2 into position
   * through moveItem, so the list must have at least that many entries.
   */
  public void applyPrediction1( TdlViewHolder tdl, int position,  List<Integer> payload, View view)
  {
    moveItem(tdl, position , payload.get(0));
  }
  public void applyPrediction2( TdlViewHolder tdl, int position,  List<Integer> payload, View view)
  {
    moveItem(tdl, position , payload.get(1));
  }
  public void applyPrediction3( TdlViewHolder tdl, int position,  List<Integer> payload, View view)
  {
    moveItem(tdl, position , payload.get(2));
  }
}
