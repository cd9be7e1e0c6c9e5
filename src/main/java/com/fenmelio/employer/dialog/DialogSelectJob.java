/*
 * Presents a list of text options in a titleless dialog for the job-creation screen and returns
 * the index the user picks. Options and a type code travel through the arguments, so a rebuild
 * through the no-argument constructor still has them, while the callback is always taken from the
 * host activity. The static selectedPos decides which row the adapter paints highlighted. The
 * static selectedPosition is what OK writes into one of five CreateJobActivity fields, chosen by
 * type, before calling onFinishDialog with the negated type. Both statics belong to the class, so
 * their values carry over from one dialog to the next.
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
import com.fenmelio.employer.activity.CreateJobActivity;
import com.fenmelio.employer.utils.ReloadFragmentInterface;

public class DialogSelectJob extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView lvChooseCategory;
    String[] mStringArray;
    private Button btnOk, btnCancel;
    private Adapter adapter;
    public static int selectedPosition;
    /**
     * Highlighted row; rewritten by each constructor call and each row tap.
     */
    public static int selectedPos;
    /**
     * 0 as a colour is transparent, so plain rows take the dialog's background.
     */
    private static final int NOT_SELECTED = 0;
    TextView tvTitle;
    /**
     * Values 1 to 5 each pick a title and a CreateJobActivity field; any other value keeps the
     * layout's own title and makes OK store nothing.
     */
    int type;
    ReloadFragmentInterface rfi;

    /**
     * Used by the framework when it rebuilds the dialog; the options and type come back from the
     * arguments and the caller is the activity.
     */
    public DialogSelectJob() {
    }

    public DialogSelectJob(String[] mStringArray, int selectedPos, int type, ReloadFragmentInterface rfi) {
        this.mStringArray = mStringArray;
        // Static write: a selectedPos of -1 highlights no row, and if the user then taps nothing,
        // OK closes without storing anything.
        this.selectedPos = selectedPos;
        // OK without a tap keeps the highlighted row, not a choice left by an earlier dialog.
        selectedPosition = selectedPos;
        this.type = type;
        this.rfi = rfi;
        Bundle args = new Bundle();
        args.putStringArray("options", mStringArray);
        // Saved next to the options so onViewCreated can read both back after the fragment is
        // recreated.
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_single_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStringArray = getArguments().getStringArray("options");
        type = getArguments().getInt("type");
        // A host activity that does not implement ReloadFragmentInterface makes this cast throw.
        rfi = (ReloadFragmentInterface) getActivity();
        lvChooseCategory = view.findViewById(R.id.lvChooseCategory);
        btnOk = view.findViewById(R.id.btnOk);
        tvTitle = view.findViewById(R.id.tvTitle);

        // With no final else, a type outside 1 to 5 leaves whatever text the layout gives tvTitle.
        if (type == 1) {
            tvTitle.setText(getResources().getString(R.string.select_work_experience));
        } else if (type == 2) {
            tvTitle.setText(getResources().getString(R.string.select_expected_salary));

        } else if (type == 3) {
            tvTitle.setText(getResources().getString(R.string.select_work_type));

        } else if (type == 4) {
            tvTitle.setText(getResources().getString(R.string.select_category));
        } else if (type == 5) {
            tvTitle.setText(getResources().getString(R.string.select_designation));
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
                // Each type from 1 to 5 writes its own static field on CreateJobActivity and
                // reports -type to the caller. With no row highlighted, OK just closes the dialog.
                if (selectedPosition == -1) {
                    dismiss();
                    break;
                }
                // Example: type 5 with row 0 chosen reaches the last branch, sets
                // CreateJobActivity.designationPosition to 0 and sends -5.
                if (type == 1) {
                    CreateJobActivity.experiencePosition = selectedPosition;
                    rfi.onFinishDialog(-1);
                } else if (type == 2) {
                    CreateJobActivity.salaryPosition = selectedPosition;
                    rfi.onFinishDialog(-2);
                } else if (type == 3) {
                    CreateJobActivity.workTypePosition = selectedPosition;
                    rfi.onFinishDialog(-3);
                } else if (type == 4) {
                    CreateJobActivity.categoryPosition = selectedPosition;
                    rfi.onFinishDialog(-4);
                } else if (type == 5) {
                    CreateJobActivity.designationPosition = selectedPosition;
                    rfi.onFinishDialog(-5);
                }

                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // ListView.setSelection scrolls the list to the row but does not touch the adapter's
        // highlight index.
        lvChooseCategory.setSelection(position);
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per option; an empty array shows an empty list, and OK then depends only on
            // the preselected index.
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

        public void setSelection(int position) {
            // The check only skips a redundant write; the redraw below runs either way.
            if (selectedPos != position) {
                selectedPos = position;
            }
            // Repaints all visible rows so the old highlight is cleared and the new one drawn.
            adapter.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A view is inflated only when the list offers none to reuse.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dialog_item, parent, false);
            }
            TextView tv = convertView.findViewById(R.id.tvCategory);

            tv.setText(mStringArray[position]);
            // Colours are set in both branches because a reused view may still carry the highlight
            // from another row.
            if (position == selectedPos) {
                convertView.setBackgroundResource(R.color.colorAccent);
                tv.setTextColor(getResources().getColor(R.color.white));

            } else {
                convertView.setBackgroundColor(NOT_SELECTED);
                tv.setTextColor(getResources().getColor(R.color.txtcolordark));
            }

            // Rebound each time so the listener captures this row's position, not that of a
            // recycled view's earlier row.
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
