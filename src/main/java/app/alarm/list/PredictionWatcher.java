/*
 * Watches edits to a to-do list item's text and copies each change into the adapter's card model.
 * While that field has focus and the adapter is ready, it offers up to three already-checked items
 * whose names start with the typed text, in a popup next to the row. The popup is a single
 * PopupWindow kept on the adapter and reused across calls, so each pass rewrites its rows,
 * visibility and click targets. Picking a row hands the captured position and match list to the
 * adapter's applyPrediction methods, and finding no match dismisses the popup.
 */
package app.alarm.list;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Support.Views.ListCheckBox;

import app.alarm.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

public class PredictionWatcher implements TextWatcher {
    /**
     * The adapter owns the cards, the popup and the editor activity, and this watcher reads and
     * writes all three.
     */
    public final TdlAdapter adapter;
    /**
     * Row whose text this watcher follows; its position is read again on every change because rows
     * can move.
     */
    public final TdlAdapter.TdlViewHolder holder;

    public PredictionWatcher(TdlAdapter adapter, TdlAdapter.TdlViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // getAdapterPosition is negative (RecyclerView.NO_POSITION) while the holder is not bound
        // to a row, and then the edit is not stored.
        if (holder.getAdapterPosition() >= 0) {
            // The model is updated on every keystroke, even when no suggestions are computed.
            adapter.cards.get(holder.getAdapterPosition()).name = charSequence.toString();
            if (holder.contentText.hasFocus() && adapter.ready) {
                final TdlAdapter.TdlViewHolder holderLocal = holder;
                String pref = charSequence.toString();
                final View itemView = holder.itemView;
                // Captured once so the click lambdas refer to the row that was edited, even if the
                // holder is later rebound.
                final int thisPosition = holder.getAdapterPosition();
                // collect up to three checked items (other than this one) whose text starts with the typed prefix
                final List<Integer> matchList = new ArrayList<>();
                // Suggestions need at least two typed characters and appear only for an unchecked
                // item: typing "a" searches nothing, while "ab" scans the checked items.
                final boolean cond = (!(pref.isEmpty())) & (pref.length() >= 2) & (!adapter.cards.get(thisPosition).checked);
                if (cond) {
                    for (int i3 = 0; i3 < adapter.cards.size(); i3++) {
                        if ((adapter.cards.get(i3).checked) & !(thisPosition == i3)) {
                            // Matches either with exact case or ignoring case, so a name "Milk"
                            // matches typed "mi".
                            if ((adapter.cards.get(i3).name.startsWith(pref)) | (adapter.cards.get(i3).name.toLowerCase().startsWith(pref.toLowerCase()))) {
                                matchList.add(i3);
                            }
                            // The limit is tested only after a checked candidate, so the scan
                            // stops right after the third match.
                            if (matchList.size() == 3)
                                break;
                        }
                    }
                }
                if (!matchList.isEmpty()) {
                    final int[] windowByPass = new int[2];
                    itemView.getLocationOnScreen(windowByPass);
                    DisplayMetrics metricsFull = new DisplayMetrics();
                    adapter.editor.getWindowManager().getDefaultDisplay().getRealMetrics(metricsFull);

                    // Opens below only if 1.5 times the tallest popup fits below the item's top
                    // edge. For example, at density 2, 124dp is 248px and 248 × 1.5 = 372. An item
                    // at y=1500 on a 1920px display gives 1872, which is less than 1920, so this
                    // is true.
                    final boolean below = NotificationUtils.dpToPx(adapter.editor, 124F) * 1.5f + (float) windowByPass[1] < metricsFull.heightPixels;
                    // One, two or three matches give 64, 94 or 124 dp; at density 3, two matches
                    // give 282px.
                    final int predictionHeight = (int) NotificationUtils.dpToPx(adapter.editor, matchList.size() == 1 ? 64F : (matchList.size() == 2 ? 94f : 124F));
                    final int predictionWidth = (int) NotificationUtils.dpToPx(adapter.editor, 200F);

                    //building & init. popup window
                    View predictionLayout;
                    // The popup is built once and kept on the adapter; later calls reuse its
                    // content view, so the width and height passed here apply only to the first
                    // build.
                    if (adapter.popup == null) {
                        predictionLayout = (adapter.editor.getLayoutInflater().inflate(R.layout.prediction_view, null));
                        adapter.popup = new PopupWindow(predictionLayout, predictionWidth, predictionHeight, false);
                        adapter.popup.setAnimationStyle(R.style.PopupAnimation);
                        // A background drawable, together with outside touchability, lets touches
                        // outside the popup dismiss it.
                        adapter.popup.setBackgroundDrawable(new BitmapDrawable());
                        adapter.popup.setOutsideTouchable(true);
                        // Touches on the popup go to adapter.canStartDrag first, and a true result
                        // consumes the event.
                        adapter.popup.setTouchInterceptor((view1, event) -> adapter.canStartDrag(view1, event));

                    } else
                        predictionLayout = adapter.popup.getContentView();

                    final ListCheckBox[] colorButtons = new ListCheckBox[3];
                    colorButtons[0] = (ListCheckBox) predictionLayout.findViewById(R.id.prediction1check);
                    colorButtons[1] = (ListCheckBox) predictionLayout.findViewById(R.id.prediction2check);
                    colorButtons[2] = (ListCheckBox) predictionLayout.findViewById(R.id.prediction3check);

                    //init views
                    for (int i3 = 0; i3 < 3; i3++) {
                        colorButtons[i3].setTheme(adapter.editor.getTheme());
                        // Every suggestion is a checked item, so its box is shown ticked and is
                        // disabled so it cannot be toggled here.
                        colorButtons[i3].setChecked(true);
                        colorButtons[i3].setEnabled(false);
                    }
                    //set data to UI
                    TextView prediction1 = (TextView) predictionLayout.findViewById(R.id.prediction1text);
                    String assertObj1 = adapter.cards.get(matchList.get(0)).name;
                    prediction1.setText(assertObj1);
                    predictionLayout.findViewById(R.id.prediction1).setOnClickListener(view1 -> adapter.applyPrediction1(holderLocal, thisPosition, matchList, view1));
                    if (matchList.size() >= 2) {
                        TextView prediction2 = (TextView) predictionLayout.findViewById(R.id.prediction2text);
                        String assertObj2 = adapter.cards.get(matchList.get(1)).name;
                        prediction2.setText(assertObj2);
                        predictionLayout.findViewById(R.id.prediction2).setVisibility(View.VISIBLE);
                        predictionLayout.findViewById(R.id.prediction2).setOnClickListener(view1 -> adapter.applyPrediction2(holderLocal, thisPosition, matchList, view1));
                    } else {
                        // Visibility is set on both branches because the reused layout may still
                        // show rows from an earlier, longer match list.
                        predictionLayout.findViewById(R.id.prediction2).setVisibility(View.GONE);
                    }
                    if (matchList.size() >= 3) {
                        TextView prediction3 = (TextView) predictionLayout.findViewById(R.id.prediction3text);
                        String assertObj3 = adapter.cards.get(matchList.get(2)).name;
                        prediction3.setText(assertObj3);
                        predictionLayout.findViewById(R.id.prediction3).setVisibility(View.VISIBLE);
                        predictionLayout.findViewById(R.id.prediction3).setOnClickListener(view1 -> adapter.applyPrediction3(holderLocal, thisPosition, matchList, view1));
                    } else {
                        predictionLayout.findViewById(R.id.prediction3).setVisibility(View.GONE);
                    }

                    // show the popup now and once more after a short delay, with the same callback
                    ShowPopupCallback showPopup = new ShowPopupCallback(adapter, windowByPass, itemView, predictionWidth, below, predictionHeight, predictionLayout);
                    showPopup.run();
                    // new Handler() posts to the looper of the thread running this watcher.
                    new Handler().postDelayed(showPopup::run, 50L);


                } else
                    //hide popup
                    if (adapter.popup != null && adapter.popup.isShowing())
                        adapter.popup.dismiss();
            }
        }
    }

    /**
     * Edits are handled entirely in onTextChanged, so the two other callbacks do nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }
}
