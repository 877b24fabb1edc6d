/*
 * Keeps the full list in items and the rows the dialog shows in shown; both hold the same
 * KeyPairBoolData objects, so a tick made in a filtered list stays on the item. show_text rebuilds
 * the spinner's single row from the selected flags; it runs on setItems and on every close of the
 * dialog. performClick builds a new dialog on each tap.
 */
package welberia.joshhighsir.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import welberia.joshhighsir.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner for picking several items. A tap opens a dialog with a search box and a check list;
 * when the dialog closes the spinner shows the picked names joined with "," ("Select FOS" when none)
 * in its R.id.listTextViewSpinner view, reports that view through OnItemSelectedListener and hands
 * the whole list to the SpinnerListener.
 */
public class MultiSpinnerSearch extends Spinner implements DialogInterface.OnDismissListener {
    private static final String DEFAULT_TEXT = "Select FOS";
    private List<KeyPairBoolData> items = new ArrayList<>();
    /**
     * The rows the open dialog lists, a subset of items in their original order, rebuilt on each
     * change to the search text.
     */
    private List<KeyPairBoolData> shown = new ArrayList<>();
    private SpinnerListener listener;
    /**
     * Kept in a field so the item click and search listeners can tell the list to redraw.
     */
    private BaseAdapter checkAdapter;

    // dialog mode: a drag on the spinner must not open the plain drop-down of its one row
    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    /**
     * position: the app always passes -1, so nothing is picked from the start.
     */
    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        // The caller's list itself is kept, so the selected flags set in the dialog are visible in
        // the caller's objects.
        this.items = items;
        this.listener = listener;
        show_text();
    }

    private void show_text() {
        StringBuilder text = new StringBuilder();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                if (text.length() > 0) {
                    text.append(",");
                }
                text.append(item.getName());
            }
        }
        // a new adapter makes the Spinner report its (only) row as selected again
        setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_multispinner_text, R.id.listTextViewSpinner,
                new String[]{text.length() > 0 ? text.toString() : DEFAULT_TEXT}));
    }

    /**
     * Does not call super, so the Spinner's own drop-down never opens. Each tap starts with an
     * empty search and every item shown.
     */
    @Override
    public boolean performClick() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_multispinner_search, null);
        EditText et_search = (EditText) view.findViewById(R.id.et_multispinner_search);
        ListView lv_items = (ListView) view.findViewById(R.id.lv_multispinner_items);
        shown = new ArrayList<>(items);
        checkAdapter = new BaseAdapter() {
            public int getCount() {
                return shown.size();
            }

            public Object getItem(int position) {
                return shown.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled by the ListView, so the text and check state are set on every
                // call, not only when a row is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_multispinner_check, parent, false);
                }
                CheckBox cb_item = (CheckBox) convertView.findViewById(R.id.cb_multispinner_item);
                cb_item.setText(shown.get(position).getName());
                cb_item.setChecked(shown.get(position).isSelected());
                return convertView;
            }
        };
        lv_items.setAdapter(checkAdapter);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // position indexes shown, not items, because the list may be filtered.
                KeyPairBoolData item = shown.get(position);
                item.setSelected(!item.isSelected());
                checkAdapter.notifyDataSetChanged();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A case-insensitive substring test on the name: "north" matches "North Zone", and
                // an empty query matches every item, bringing back the full list.
                String query = s.toString().toLowerCase();
                shown = new ArrayList<>();
                for (KeyPairBoolData item : items) {
                    if (item.getName().toLowerCase().contains(query)) {
                        shown.add(item);
                    }
                }
                checkAdapter.notifyDataSetChanged();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // OK only closes the dialog; the taps have already changed the selection.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The dismiss listener runs on OK and also when back or an outside touch cancels the
        // dialog, so every close updates the text and reports to the listener.
        dialog.setOnDismissListener(this);
        dialog.show();
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener receives the whole list, selected and unselected alike, and must read each
        // item's isSelected itself.
        show_text();
        if (listener != null) {
            listener.onItemsSelected(items);
        }
    }
}
