/*
 * Lets the user pick one string from a list in a titleless dialog and writes the chosen index into
 * both the profile-editing and the skill-adding screens. Only the option array travels in the
 * arguments; after a rebuild, the callback is taken from the host activity. Row taps update two
 * static indexes, one for the highlight and one for the result. OK copies the result out and
 * notifies the activity.
 */
package com.fenmelio.employer.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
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
import com.fenmelio.employer.activity.AddSkillsActivity;
import com.fenmelio.employer.activity.EditProfileActivity;
import com.fenmelio.employer.utils.ReloadFragmentInterface;

public class DialogSelectLocation extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView lvChooseCategory;
    String[] mStringArray;
    private Button btnOk, btnCancel;
    private Adapter adapter;
    public static int selectedPosition;
    /**
     * Static highlight index read by the adapter; each new dialog's constructor resets it.
     */
    public static int selectedPos;
    /**
     * Colour 0 is transparent, leaving unhighlighted rows on the dialog background.
     */
    private static final int NOT_SELECTED = 0;
    TextView tvTitle;
    ReloadFragmentInterface rfi;

    /**
     * Used by the framework when it rebuilds the dialog; the options come back from the arguments
     * and the caller is the activity.
     */
    public DialogSelectLocation() {
    }

    /**
     * Takes no type code, so the title is fixed and there is only one pair of result fields.
     */
    public DialogSelectLocation(String[] mStringArray, int selectedPos, ReloadFragmentInterface rfi) {
        this.mStringArray = mStringArray;
        // Goes to the static field; -1 leaves every row plain and makes OK close without storing.
        this.selectedPos = selectedPos;
        // OK without a tap keeps the highlighted row, not a choice left by an earlier dialog.
        selectedPosition = selectedPos;
        this.rfi = rfi;
        Bundle args = new Bundle();
        args.putStringArray("options", mStringArray);
        // Only the options are saved, since nothing else is needed to rebuild the list.
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the title bar and clears the window background before the layout is inflated and
        // set as content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_single_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStringArray = getArguments().getStringArray("options");
        // The host activity must implement ReloadFragmentInterface; otherwise this cast throws.
        rfi = (ReloadFragmentInterface) getActivity();
        lvChooseCategory = view.findViewById(R.id.lvChooseCategory);
        btnOk = view.findViewById(R.id.btnOk);
        tvTitle = view.findViewById(R.id.tvTitle);

        // One generic title for every use, since nothing here says what is being chosen.
        tvTitle.setText(getResources().getString(R.string.select));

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
                // With no row highlighted, OK just closes the dialog.
                if (selectedPosition == -1) {
                    dismiss();
                    break;
                }
                // Both fields get the same index, whichever activity hosts the dialog.
                EditProfileActivity.locationPosition = selectedPosition;
                AddSkillsActivity.skillPosition = selectedPosition;
                // Always reports BUTTON_POSITIVE, since this dialog has only one kind of selection.
                rfi.onFinishDialog(DialogInterface.BUTTON_POSITIVE);

                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // ListView.setSelection scrolls to the row; the highlight changes only through the
        // adapter's own setSelection.
        lvChooseCategory.setSelection(position);
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count equals the number of options; an empty array gives an empty list.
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
            // Writing the same value twice would change nothing; the redraw below happens in both
            // cases.
            if (selectedPos != position) {
                selectedPos = position;
            }
            // Every visible row is redrawn, so the old highlight disappears.
            adapter.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates a new row only when no recycled view is handed in.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dialog_item, parent, false);
            }
            TextView tv = convertView.findViewById(R.id.tvCategory);

            tv.setText(mStringArray[position]);
            // Both branches reset the colours, so a reused row cannot keep another row's
            // highlight.
            if (position == selectedPos) {
                convertView.setBackgroundResource(R.color.colorAccent);
                tv.setTextColor(getResources().getColor(R.color.white));

            } else {
                convertView.setBackgroundColor(NOT_SELECTED);
                tv.setTextColor(getResources().getColor(R.color.txtcolordark));
            }

            // Reattached on each bind so the click reports the row this view now shows.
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
