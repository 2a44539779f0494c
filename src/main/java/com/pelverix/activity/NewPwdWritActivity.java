/*
 * Collects a new password twice and submits it through AccountBindTask, either to register or to
 * reset, depending on the mode carried by the launching Intent. createIntent packs the mode name,
 * phone number and verify code as extras, and onActionBarCreate turns the mode back into
 * operateType, which onCreate and the task callbacks then read. Two text watchers keep the
 * complete button enabled only while both fields hold text. A click validates the input and starts
 * the task, whose callbacks manage the progress dialog and, on a true result, return RESULT_OK and
 * finish.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.AccountBindTask;
import com.pelverix.task.AccountBindTask.BindMode;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 输入新密码 Activity，用于注册时设置密码或重设密码<br>
 */
public class NewPwdWritActivity extends SupperActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	@InjectView(R.id.edi_act_newpwd_writ_input)
	EditText pwdInput;

	@InjectView(R.id.edi_act_newpwd_writ_inputrepeat)
	EditText repeatInput;

	@InjectView(R.id.bt_act_newpwd_writ_complete)
	TextView completeButton;

	@InjectView(R.id.edi_act_newpwd_show_pwd)
	CheckBox showPwdCheckBox;

	/**
	 * Assigned only in onActionBarCreate from the "operate_type" extra, and null before that runs.
	 */
	private BindMode operateType;

	/**
	 * Runs after each edit of the first field and enables the button only when both fields are
	 * non-empty before trimming, so whitespace-only input passes here and is rejected later in
	 * onClick.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (StringUtil.isNotEmpty(repeatInput.getText().toString())) {
				if (StringUtil.isEmpty(pwdInput.getText().toString())) {
					completeButton.setEnabled(false);
				} else {
					completeButton.setEnabled(true);
				}
			} else {
				completeButton.setEnabled(false);
			}
		}
	};

	/**
	 * Mirrors inputWatcher for the second field, because either field may be the one edited last
	 * and each edit must re-check both.
	 */
	private TextWatcher repeatWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (StringUtil.isNotEmpty(pwdInput.getText().toString())) {
				if (StringUtil.isEmpty(repeatInput.getText().toString())) {
					completeButton.setEnabled(false);
				} else {
					completeButton.setEnabled(true);
				}
			} else {
				completeButton.setEnabled(false);
			}
		}
	};

	/**
	 * operateType must not be null because name() is called on it; the enum travels as its name
	 * string so that valueOf can rebuild it on the other side.
	 */
	public static Intent createIntent(Context context, BindMode operateType,
			String phoneNum, String verifyCode) {
		Intent intent = new Intent(context, NewPwdWritActivity.class);
		intent.putExtra("operate_type", operateType.name());
		intent.putExtra("verify_code", verifyCode);
		intent.putExtra("phoneNum", phoneNum);
		return intent;
	}

	@Override
	protected ActionBarConfig onActionBarCreate() {
		String operateTypeString = getIntent().getStringExtra("operate_type");
		// Enum.valueOf throws if the extra is missing or is not a BindMode constant name.
		operateType = BindMode.valueOf(operateTypeString);
		if (operateType == BindMode.Register) {
			return new ActionBarConfig("设置密码");
		}
		if (operateType == BindMode.Set) {
			return new ActionBarConfig("重设密码");
		}
		// Any mode other than Register or Set gets no ActionBarConfig.
		return null;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_newpwd_writ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupListeners();
		// Only Register changes the first field's hint, and Set keeps the hint from the layout.
		if (operateType == BindMode.Register) {
			pwdInput.setHint("输入密码");
		}
	}

	/**
	 * setup listeners
	 */
	private void setupListeners() {
		// Starts disabled because the watchers only react to text changes and do not run for the
		// initial empty fields.
		completeButton.setEnabled(false);
		completeButton.setOnClickListener(this);
		showPwdCheckBox.setOnCheckedChangeListener(this);
		pwdInput.addTextChangedListener(inputWatcher);
		repeatInput.addTextChangedListener(repeatWatcher);
	}

	@Override
	public void onClick(View v) {
		if (v == completeButton) {
			// Both values are trimmed before comparison, so "abc " and "abc" count as equal, and
			// the trimmed value is what gets submitted.
			String pwd = pwdInput.getText().toString().trim();
			String repeat = repeatInput.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.show(this, "请输入密码");
				return;
			}
			if (TextUtils.isEmpty(repeat)) {
				ToastUtil.show(this, "请输入确认密码");
				return;
			}
			if (!pwd.equals(repeat)) {
				ToastUtil.show(this, "两次输入密码不一致");
				return;
			}
			// The phone number and code are passed through unchanged from the extras set by
			// createIntent.
			String phoneNum = getIntent().getStringExtra("phoneNum");
			String code = getIntent().getStringExtra("verify_code");
			resetPassword(pwd, phoneNum, code);
		}
	}

	private void resetPassword(String pwd, String phoneNum, String code) {
		AccountBindTask asyncTask = new AccountBindTask(
				NewPwdWritActivity.this, pwd, phoneNum, code, operateType) {

			@Override
			protected void onSuccess(Object result) throws Exception {
			    // The result is expected to be a Boolean, and unboxing a null in the negation
			    // below throws a NullPointerException.
			    Boolean aBoolean = (Boolean) result;
				super.onSuccess(aBoolean);
				// Only a true result shows success, returns RESULT_OK and finishes.
				final boolean hasError = !(aBoolean);
				// A false result only closes the dialog; the button stays enabled, no toast is
				// shown here, and the activity stays open.
				if (hasError) {
					NewPwdWritActivity.this.closeProgressDialog();
					return;
				}

				NewPwdWritActivity.this.closeProgressDialog();

				if (getMode() == BindMode.Register) {
					ToastUtil.show(getContext(), "设置密码成功!");
				} else {
					ToastUtil.show(getContext(), "重置密码成功!");
				}

				NewPwdWritActivity.this.setResult(RESULT_OK);
				NewPwdWritActivity.this.finish();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				if (getMode() == BindMode.Register) {
					ToastUtil.show(getContext(), "设置密码失败!");
				} else {
					ToastUtil.show(getContext(), "重置密码失败!");
				}
				// Leaves the button usable so the user can submit again after a failure.
				completeButton.setEnabled(true);
				NewPwdWritActivity.this.closeProgressDialog();
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				NewPwdWritActivity.this.showProgressDialog("正在处理...");
			}

		};
		asyncTask.execute();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Both fields switch together, so the password and its confirmation are always masked
			// or shown in the same way.
			pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			repeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			repeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
