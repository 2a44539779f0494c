/*
 * A two-button choice dialog with an optional top caption above the main title. Callers get an
 * instance from newInstance, which keeps the FragmentManager. They configure it through chained
 * setters and then call showDialog. onCreateView reads the stored texts, colours and gravity, so
 * every setter must run before the view is built. Both buttons dismiss the dialog: cancel calls
 * onDialogShow and OK calls onDialogResult with a null value.
 */
package com.pelverix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;

import kit.StringUtil;

/**
 * 有两个按钮的弹窗，带有顶部提示文本
 */
public class CirclePublicChoiceDialog extends DialogFragment implements View.OnClickListener{

    private TextView topTitleView;
    private TextView titleView;
    private TextView cancelView;
    private TextView okView;

    private DialogResultCallback listener;
    /**
     * Defaults to an empty string because onCreateView calls toString on it; passing null to
     * setTopTitle would make that call fail.
     */
    private CharSequence topTitle="";
    private CharSequence title;
    // White (-1) means the layout's own title color is kept
    public int titleColor=Color.WHITE;
    /**
     * -1 is the sentinel for keeping the layout's own gravity.
     */
    private int titleGravity=-1;
    private CharSequence okText="确定";
    /**
     * 0 is the sentinel for keeping the layout's own OK colour, so a colour whose int value is 0
     * cannot be applied.
     */
    private int okColor;
    private CharSequence cancelText="取消";
    /**
     * Held only so that showDialog can call show without being passed a manager.
     */
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.SideFromTopDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = LayoutInflater.from(getActivity());
        View view=inflater.inflate(R.layout.dialog_circle_public_choice_layout,container,false);
        topTitleView= (TextView) view.findViewById(R.id.dialog_circle_choice_top_title_tv);
        // An empty top caption hides the row with GONE, so it takes no space, instead of showing a
        // blank line.
        if(StringUtil.isEmpty(topTitle.toString())){
            topTitleView.setVisibility(View.GONE);
        }else {
            topTitleView.setVisibility(View.VISIBLE);
            topTitleView.setText(topTitle);
        }
        titleView= (TextView) view.findViewById(R.id.dialog_circle_choice_title_tv);
        titleView.setText(title);
        // Compared against Color.WHITE, so requesting white explicitly has the same effect as not
        // setting a colour.
        if(titleColor!=Color.WHITE){
            titleView.setTextColor(titleColor);
        }
        if(titleGravity!=-1){
            titleView.setGravity(titleGravity);
        }
        cancelView= (TextView) view.findViewById(R.id.dialog_circle_choice_esc_tv);
        cancelView.setText(cancelText);
        cancelView.setOnClickListener(this);
        okView= (TextView) view.findViewById(R.id.dialog_circle_choice_ok_tv);
        okView.setText(okText);
        if(okColor!=0){
            okView.setTextColor(okColor);
        }
        okView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v==cancelView){
            dismiss();
            if(listener!=null){
                listener.onDialogShow(this);
            }
        }
        // The two checks are independent, but a click can only match one of the two views.
        if(v==okView){
            dismiss();
            if(listener!=null){
                // OK carries no value, so the result argument is always null.
                listener.onDialogResult(this,null);
            }
        }
    }

    /**
     * The manager stored here is the one showDialog later uses.
     */
    public static CirclePublicChoiceDialog newInstance(FragmentManager fragmentManager){
        CirclePublicChoiceDialog fg=new CirclePublicChoiceDialog();
        fg.setFragmentManager(fragmentManager);
        return fg;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Every setter returns this, so a dialog can be configured in one chained expression before
     * showDialog.
     */
    public CirclePublicChoiceDialog setTopTitle(CharSequence topTitle) {
        this.topTitle = topTitle;
        return this;
    }

    public CirclePublicChoiceDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CirclePublicChoiceDialog setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public CirclePublicChoiceDialog setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
        return this;
    }

    public CirclePublicChoiceDialog setOkText(CharSequence okText) {
        this.okText = okText;
        return this;
    }

    public CirclePublicChoiceDialog setOkColor(int okColor) {
        this.okColor = okColor;
        return this;
    }

    public CirclePublicChoiceDialog setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * The callback is replaced even when the call returns early.
     */
    public void showDialog(DialogResultCallback callback){
        this.listener=callback;
        // If this instance's dialog is already on screen, show is skipped, so repeated calls do
        // not add a second copy.
        if(getDialog()!=null&&getDialog().isShowing()){
            return ;
        }
        show(fragmentManager, dialogTag());
    }

    /**
     * showDialog uses this fixed tag for every instance.
     */
    public static String dialogTag(){
        return "CirclePublicChoiceDialog";
    }
}
