/*
 * Builds the list of locally imported books that still need uploading for the account. A book is
 * kept only when its file exists at the import path or the temporary path and is not .umd, .ebk2
 * or .mobi. A per-user directory holds one marker file per uploaded book, named by digest and
 * containing the title. If that directory is missing, it is first filled from the server's digest
 * list. Books whose title matches a marker's text are removed, and the rest are returned, or null
 * when nothing passes filtering.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookDigest;
import com.pelverix.util.PathUtil;
import app.api.ReaderApi;
import com.pelverix.util.FileUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadUserWaitUploadBookListNew extends AccountAuthenticatedTask {

	@Inject
	ReaderApi userService;

	@Inject
	BookDao bookDao;

	public LoadUserWaitUploadBookListNew(Context context) {
		super(context);
	}

	@Override
	protected Object run(Account account) throws Exception {
		return loadWaitUploadBooks(account);
	}

	@Override
	public boolean isSingleTask() {
		return true;
	}

	protected List<Book> loadWaitUploadBooks(Account account) throws Exception {
		String userId = account.name;
		if (StringUtil.isEmpty(userId)) {
			return null;
		}
		List<Book> localImportBooks = bookDao.getBookListByImported();
		if (localImportBooks == null || localImportBooks.size() == 0) {
			return null;
		}
		List<Book> filterBooks = new ArrayList<Book>();
		for (int i = 0; i < localImportBooks.size(); i++) {
			Book book = localImportBooks.get(i);
			// The import path is preferred and the temporary path is the fallback; a book with
			// neither file is dropped.
			String fullPath = PathUtil.getImportFilePath(book);
			File file = null;
			if (FileUtil.fileExist(fullPath)) {
				file = new File(fullPath);
			} else if (FileUtil.fileExist(book.getTmpImportFilePath())) {
				file = new File(book.getTmpImportFilePath());
			}
			if (file != null) {
				String suffix = FileUtil.getFileSuffix(file);
				if (suffix.equalsIgnoreCase(".umd")
						|| suffix.equalsIgnoreCase(".ebk2")
						|| suffix.equalsIgnoreCase(".mobi")) {
					continue;
				}
				filterBooks.add(book);
			}
		}

		if (filterBooks.size() == 0) {
			return null;
		}
		// Seeding happens only when the directory is absent, so an existing directory is used as
		// it is and not refreshed from the server.
		String userDir = getUserDirectory(userId);
		if (!FileUtil.fileExist(userDir)) {
			try {
				// A failed server call or a failed write is printed and skipped, so seeding may be
				// partial.
				List<BookDigest> list = this.userService.getMd5ByUserId(userId);
				for (BookDigest s : list) {
					String path = userDir + s.getMD5HasCode();
					try {
						TextFileUtil.saveTextToFilePath(path, s.getBookTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Keyed by title, so two imported books with the same title collapse to the last one.
		Map<String, Book> map = new HashMap<String, Book>();
		for (Book b : filterBooks) {
			map.put(b.getBookTitle(), b);
		}
		// Example: with books A.txt and C.epub and one marker whose text is A's title, only C is
		// left in the result.
		String[] hasUploadFiles = new File(userDir).list();
		if (hasUploadFiles != null && hasUploadFiles.length > 0) {
			for (String s : hasUploadFiles) {
				try {
					String bookTitle = TextFileUtil.getTextByFilePath(userDir
							+ s);
					if (map.containsKey(bookTitle)) {
						map.remove(bookTitle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return new ArrayList<Book>(map.values());
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.HIGH;
	}

	@Override
	protected boolean isOpened() {
		return true;
	}

	private String getUserDirectory(String userId) {
		return PathUtil.getRootDir() + userId + "/";
	}

}
