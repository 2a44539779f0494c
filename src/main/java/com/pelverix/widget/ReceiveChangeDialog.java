/*
 * A dialog fragment that shows an amount of change, formatted to two decimals, above a "知道了" text
 * that closes it when tapped. Callers create it with the static show(manager), set the amount with
 * setMoney, then call display or showDialog. The amount is written to the saved-instance bundle
 * under "money" and read back when the dialog is recreated.
 */
package com.pelverix.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tells the user the change (money, in yuan) just received; a tap on "知道了" closes it. */
public class ReceiveChangeDialog extends DialogFragment {

    /**
     * Set only by the static show(manager); display uses it to attach the dialog.
     */
    private FragmentManager manager;

    private double money;

    /** A dialog to show in the given fragment manager; set the money, then display it. */
    public static ReceiveChangeDialog show(FragmentManager manager) {
        ReceiveChangeDialog dialog = new ReceiveChangeDialog();
        dialog.manager = manager;
        return dialog;
    }

    public ReceiveChangeDialog setMoney(double money) {
        this.money = money;
        return this;
    }

    public double getMoney() {
        return money;
    }

    public void display() {
        // The tag is the class's simple name, so every instance uses the same tag
        // "ReceiveChangeDialog".
        show(manager, ReceiveChangeDialog.class.getSimpleName());
    }

    public void showDialog() {
        display();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation; when it is recreated, the saved amount replaces
        // the field, and the field's current value is the fallback if the key is absent.
        if (savedInstanceState != null) {
            money = savedInstanceState.getDouble("money", money);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("money", money);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp in pixels, e.g. 48 px at density 2.0; the close text's top padding is half of
        // this.
        int pad = (int) (getResources().getDisplayMetrics().density * 24);
        root.setPadding(pad, pad, pad, pad);
        TextView amount = new TextView(getContext());
        // Two decimals are always shown, e.g. 3.5 becomes "获得零钱 3.50元".
        amount.setText(String.format("获得零钱 %.2f元", money));
        amount.setTextSize(20);
        root.addView(amount);
        TextView ok = new TextView(getContext());
        ok.setText("知道了");
        ok.setPadding(0, pad / 2, 0, 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }
}
