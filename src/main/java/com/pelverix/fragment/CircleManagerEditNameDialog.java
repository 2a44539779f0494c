/*
 * A dialog for entering a new name, with an edit box, a cancel button and a confirm button,
 * reporting back through a DialogResultCallback. Before showing, callers can set a hint with
 * setHint. The hint is shown in the edit box and is also the value a new name must differ from.
 * showDialog stores the callback and shows the fragment. onCreateView wires the edit box and both
 * buttons. onClick then checks the input and calls the callback. Confirm never dismisses the
 * dialog itself, while cancel does.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.util.NameInputFilter;

import kit.StringUtil;
import kit.ToastUtil;

public class CircleManagerEditNameDialog extends DialogFragment implements View.OnClickListener{

    private EditText nameEdit;
    private TextView cancelView;
    private TextView confirmView;
    private DialogResultCallback listener;
    /**
     * Read when the view is created and again on every confirm; it must be set before showDialog
     * for the edit box to display it.
     */
    private CharSequence hint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the framework title bar and applies the dialog's own style.
        setStyle(STYLE_NO_TITLE, R.style.SideFromTopDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores the inflater passed in and uses one built from the hosting activity.
        inflater = LayoutInflater.from(getActivity());
        View view=inflater.inflate(R.layout.dialog_circle_manager_layout,container,false);
        nameEdit= (EditText) view.findViewById(R.id.dialog_circle_manager_rename_edi_et);
        // Filters run in array order: NameInputFilter first, then LengthFilter, which caps the
        // text at 10 characters.
        nameEdit.setFilters(new InputFilter[]{new NameInputFilter(),new InputFilter.LengthFilter(10)});

        nameEdit.setHint(getHint());
        nameEdit.requestFocus();
        // getDialog() is null when the fragment is not hosted as a dialog, so the soft-input mode
        // is set only when a window exists; ADJUST_RESIZE lets the window shrink above the
        // keyboard.
        if(getDialog()!=null&&getDialog().getWindow()!=null){
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        cancelView= (TextView) view.findViewById(R.id.dialog_circle_manager_rename_esc_tv);
        cancelView.setOnClickListener(this);
        confirmView= (TextView) view.findViewById(R.id.dialog_circle_manager_rename_ok_tv);
        confirmView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses first and then notifies the callback through onDialogShow, not
        // onDialogResult.
        if(v==cancelView){
            dismiss();
            if(listener!=null){
                listener.onDialogShow(this);
            }
        }
        if(v==confirmView){
            String newName=nameEdit.getText().toString();
            // An empty entry shows a toast and returns, leaving the dialog open for another try.
            if(StringUtil.isEmpty(newName)){
                ToastUtil.show(getActivity(),"请输入圈子新的名称！");
                return ;
            }
            // The comparison ignores case, so with hint "Runners", typing "runners" is rejected;
            // with no hint, this check is skipped.
            if(getHint()!=null&&newName.equalsIgnoreCase(getHint().toString())){
                ToastUtil.show(getActivity(),"请输入新名称！");
                return ;
            }
            // The valid name is handed over while the dialog stays visible.
            if(listener!=null){
                listener.onDialogResult(this,newName);
            }
        }
    }

    /**
     * The callback is stored before show so that clicks handled after the view is created can
     * reach it.
     */
    public void showDialog(FragmentManager fragmentManager,DialogResultCallback listener){
        this.listener=listener;
        show(fragmentManager,"CircleManagerEditNameDialog");
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }
}
