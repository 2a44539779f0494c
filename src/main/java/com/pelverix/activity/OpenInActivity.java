/*
 * Handles a file opened from another app by turning the Intent's data Uri into a file path with
 * UriPathTask, checking the extension, and importing the file with ImportLocalBookTask. On a
 * successful import, the book is queued as a pending LandInfo on MainActivity and the first tab is
 * opened. Every failure shows a toast and finishes; an empty Uri or an empty path also starts the
 * main screen.
 */
package com.pelverix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.LandInfo;
import com.pelverix.task.ImportLocalBookTask;
import com.pelverix.task.UriPathTask;

import java.io.File;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

/**
 * 第三方打开电子书
 */
public class OpenInActivity extends BaseActivity {
	@Override
	protected int getContentView() {
		return R.layout.act_open_in;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Uri uri = getIntent().getData();

		if (uri == null || StringUtil.isEmpty(uri.getPath())) {
			ToastUtil.show(this,"data is null");
			finish();
			startActivity(MainActivity.getMainIntent(OpenInActivity.this));
			return;
		}

		UriPathTask uriPathTask = new UriPathTask(this, uri) {
			@Override
			protected void onSuccess(String path) throws Exception {
				super.onSuccess(path);
				if(StringUtil.isEmpty(path)){
					ToastUtil.show(OpenInActivity.this,"文件路径为空，请从文件管理器打开！");
					OpenInActivity.this.finish();
					OpenInActivity.this.startActivity(MainActivity.getMainIntent(OpenInActivity.this));
					return;
				}
				Logger.e(tag, "openIn path:" + path);
				// The suffix check is case-sensitive, so a file ending in ".TXT" or ".Epub" falls
				// through to the unknown-type branch.
				if (path.endsWith(".txt") || path.endsWith(".pdf")
						|| path.endsWith(".epub")||path.endsWith(".ebk2")
						||path.endsWith(".umd")
						||path.endsWith(".mobi")) {
					importFile(new File(path));
				} else {
					// Unlike the empty-path case, an unsupported type closes this screen without
					// starting MainActivity.
					ToastUtil.show(OpenInActivity.this,"未知的书籍类型!");
					OpenInActivity.this.finish();
				}
			}

		};
		uriPathTask.execute();

	}

	/**
	 * 导入文件
	 * 
	 * @param f_txt
	 */
	private void importFile(final File f_txt) {
		f_txt.getAbsolutePath();
		// Checked before starting the import task, so a missing file never reaches
		// ImportLocalBookTask.
		if (!f_txt.exists()) {
			ToastUtil.show(OpenInActivity.this, "file not found!");
			OpenInActivity.this.finish();
			return;
		}
		new ImportLocalBookTask(OpenInActivity.this, f_txt) {
			@Override
			protected void onSuccess(Object result) throws Exception {
				super.onSuccess(result);
				Book book = (Book) result;
				if (book != null) {
					Logger.e(tag, "import success path:" + book.getBookURL());
					// The shelf refresh is only sent when the application reports that it is
					// initialized.
					if (SupperApplication.isInitialized())
						BookShelfFragment.sendRefreshShelf();
					LandInfo landInfo = new LandInfo();
					// The imported book is serialized to JSON as the single parameter of a land of
					// type 100 and queued with addPendingLand before the tab intent is started.
					landInfo.setLandType(100);
					landInfo.setParam1(GsonUtil.getGson().toJson(book));
					landInfo.setParamCount(1);
					MainActivity.addPendingLand(landInfo);
					Intent intent = MainActivity.getTabIntent(OpenInActivity.this, 0);
					intent.putExtra("start_from_url", "notify");
					OpenInActivity.this.startActivity(intent);
				} else {
					ToastUtil.show(getContext(), "file import error!");
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				OpenInActivity.this.finish();
			}
		}.execute();
	}
}
