/*
 * Shows a list of text options in a titleless dialog and reports the chosen index to the filter
 * screen. The constructor records the options, the preselected index, a type code and a callback,
 * and copies the options and type into the arguments. onViewCreated reloads those and takes the
 * callback from the host activity. Tapping a row moves the static highlight index and the static
 * result index, and OK copies the result into a FilterActivity field picked by type, then notifies
 * the activity. Because both indexes are static, every instance of this dialog shares them.
 */
package com.fenmelio.employer.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmelio.employer.R;
import com.fenmelio.employer.activity.FilterActivity;
import com.fenmelio.employer.utils.ReloadFragmentInterface;

public class DialogSelectFilter extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView lvChooseCategory;
    /**
     * One row per label; the row's index is the value the dialog reports.
     */
    String[] mStringArray;
    private Button btnOk, btnCancel;
    private Adapter adapter;
    /**
     * Static: the position the OK button copies out, the preselected row until the user taps
     * another; its value outlasts the dialog.
     */
    public static int selectedPosition;
    /**
     * Static row the adapter paints highlighted; a tap moves it and notifyDataSetChanged repaints
     * the list to match.
     */
    public static int selectedPos;
    /**
     * A colour of 0 is fully transparent, so plain rows show the dialog's own background.
     */
    private static final int NOT_SELECTED = 0;
    TextView tvTitle;
    /**
     * Picks the title below and the FilterActivity field that OK fills.
     */
    int type;
    ReloadFragmentInterface rfi;

    /**
     * Used by the framework when it rebuilds the dialog; the options and type come back from the
     * arguments and the caller is the activity.
     */
    public DialogSelectFilter() {
    }

    public DialogSelectFilter(String[] mStringArray, int selectedPos, int type ,ReloadFragmentInterface rfi) {
        this.mStringArray = mStringArray;
        // Writes the static field through this; a value of -1 matches no row, so nothing starts
        // highlighted.
        this.selectedPos = selectedPos;
        // OK without a tap keeps the highlighted row, not a choice left by an earlier dialog.
        selectedPosition = selectedPos;
        this.type = type;
        this.rfi = rfi;
        Bundle args = new Bundle();
        args.putStringArray("options", mStringArray);
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout's own shapes show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_single_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStringArray = getArguments().getStringArray("options");
        type = getArguments().getInt("type");
        // The host activity must implement ReloadFragmentInterface, or this cast throws
        // ClassCastException; the callback given to the constructor is replaced here.
        rfi = (ReloadFragmentInterface) getActivity();
        lvChooseCategory = view.findViewById(R.id.lvChooseCategory);
        btnOk = view.findViewById(R.id.btnOk);
        tvTitle = view.findViewById(R.id.tvTitle);

        if (type==1){
            tvTitle.setText(getResources().getString(R.string.select_work_experience));
        }else if (type==2){
            tvTitle.setText(getResources().getString(R.string.select_expected_salary));

        }else if (type==3){
            tvTitle.setText(getResources().getString(R.string.select_work_type));

        }else {
            tvTitle.setText(getResources().getString(R.string.select_category));
        }


        btnOk.setOnClickListener(this);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        adapter = new Adapter();
        lvChooseCategory.setAdapter(adapter);
        lvChooseCategory.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOk:
                // Only types 1 and 2 store the selection and notify the caller; for any other type,
                // or with no row highlighted, OK just closes the dialog.
                if (selectedPosition == -1) {
                    dismiss();
                    break;
                }
                // Example: type 1 with row 2 tapped sets FilterActivity.experiencePosition to 2
                // and calls onFinishDialog(-1), so the activity can reread that field.
                if (type==1) {
                    FilterActivity.experiencePosition = selectedPosition;
                    rfi.onFinishDialog(-1);
                }else  if (type==2) {
                    FilterActivity.salaryPosition = selectedPosition;
                    rfi.onFinishDialog(-2);
                }

                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This calls ListView.setSelection, which only moves the list to that row; the highlight
        // changes only through the adapter's own setSelection.
        selectedPosition = position;
        lvChooseCategory.setSelection(position);
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mStringArray.length;
        }

        @Override
        public Object getItem(int position) {
            return mStringArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Moves the highlight and redraws every visible row, so the row highlighted before is
         * repainted plain.
         */
        public void setSelection(int position) {
            if (selectedPos != position) {
                selectedPos = position;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so a view is inflated only when the list has none to reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dialog_item, parent, false);
            }
            TextView tv = convertView.findViewById(R.id.tvCategory);

            tv.setText(mStringArray[position]);
            // Both branches set background and text colour, so a recycled row never keeps the
            // highlight of the row it showed before.
            if (position == selectedPos) {
                convertView.setBackgroundResource(R.color.colorAccent);
                tv.setTextColor(getResources().getColor(R.color.white));

            } else {
                convertView.setBackgroundColor(NOT_SELECTED);
                tv.setTextColor(getResources().getColor(R.color.txtcolordark));
            }

            // Set again on every bind, so a reused view reports its current position rather than
            // the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                    selectedPosition = position;

                }
            });
            return convertView;
        }
    }
}
