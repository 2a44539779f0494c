/*
 * Resolves a Uri to a local file path on a background thread. File Uris return their path
 * directly. For content Uris on Android N and later, the content is copied into the app's
 * directory and the copy's path is returned; older versions query the media provider for the data
 * column. Other schemes and a null Uri give null.
 */
package com.pelverix.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.FileUtil;
import kit.HttpMethodHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 根据Uri获取本地文件路径 异步任务
 */
public class UriPathTask extends BaseRoboAsyncTask<String> {

	private Uri uri;

	@Override
	protected String run() throws Exception {
		return resolvePath();
	}

	public UriPathTask(Context context, Uri uri) {
		super(context);
		this.uri = uri;
	}

	protected String resolvePath() throws Exception {
		if (uri == null) {
			return null;
		}
		if (isFileUri(uri)) {
			return uri.getPath();
		} else if (isContentUri(uri)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The copy is named after the Uri's last path segment, placed in the directory
				// from FileUtil.getDirPath.
				String code_file_name = uri.getLastPathSegment();
				String des_file_path = FileUtil.getDirPath();
				String filePath = des_file_path + code_file_name;
				File desFile = new File(filePath);
				// Rejects a segment whose canonical path resolves outside the target directory,
				// for example one containing "../", before anything is written.
				if (!isInsideDir(new File(des_file_path), desFile)) {
					return null;
				}
				this.copyUriToFile(this.getContext(), uri, new File(filePath));
				// A failed open or copy leaves no file here, so the existence check turns it into
				// a null result.
				if (!desFile.exists()) {
					return null;
				}
				return desFile.getAbsolutePath();
			} else {
				return getRealPathFromUri(getContext(), uri);
			}
		}
		return null;
	}

	private String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null) {
				return null;
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// If the cursor is empty, moveToFirst returns false and getString throws, which the
			// catch turns into an empty string.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			Log.e("PhotoUtil", "getRealPathFromURI Exception : " + e.toString());
			// A query failure returns an empty string, while a null cursor returns null; callers
			// can see both.
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void copyUriToFile(Context context, Uri uri, File destFile) {
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inputStream == null) {
			return;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destFile);
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				bis = new BufferedInputStream(inputStream);
				bos = new BufferedOutputStream(outputStream);
				int len = -1;
				byte[] buffer = new byte[1024];
				while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
				bos.close();
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed copy deletes the partial file, so resolvePath reports null instead of a
				// truncated file.
				destFile.delete();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			HttpMethodHolder.closeFileOutPutStream(inputStream);
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Appending the separator stops a sibling such as "/data/app2" from matching the base
		// "/data/app".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private boolean isFileUri(Uri uri) {
		return ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
	}

	private boolean isContentUri(Uri uri) {
		return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
	}

}
