/*
 * Imports a local book file. If the file name without its extension is already mapped in the
 * database, the stored book is returned unchanged. Otherwise the file is parsed, MOBI through its
 * own parser and anything else through BookFileParser. The parsed book is tagged with a type
 * label, a source and a format, then saved through the DAO before it is returned.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.FileUtil;
import kit.StringUtil;
import mobi.MobiParseTask;

import java.io.File;
import java.util.Map;

/**
 * 本地书籍导入 异步任务
 * 
 */
public class BookImportTask extends BaseRoboAsyncTask<Book> {


	@Inject
	BookDao bookDao;

	private String filePath;

	public BookImportTask(Context context, String filePath) {
		super(context);
		this.filePath = filePath;
	}

	@Override
	public Book run() throws Exception {
		return importBook();
	}
	
	public Book importBook() throws Exception {
		Map<String, BookDao.BookUrlEntry> bookUrlMap = bookDao.getBookUrlMapFromDB();
		File file = new File(filePath);
		String fileName = FileUtil.getFileName(file);
		String fileNameNoSuffix = FileUtil.getFileNameNoSuffix(file);
		Book selBook = null;

		// The lookup key is the bare file name, so "novel.txt" and "novel.epub" resolve to the
		// same entry; a key mapped to null yields a null result.
		if (bookUrlMap.containsKey(fileNameNoSuffix)) {
			BookDao.BookUrlEntry bookUrl = bookUrlMap.get(fileNameNoSuffix);
			if (bookUrl != null) {
				String bookId = bookUrlMap.get(fileNameNoSuffix).getBookId();
				selBook = bookDao.getBook(bookId);
			}
		} else {
			String bookURL = file.getAbsolutePath();
			// 本地文件解析
			if (StringUtil.toLowerCase(bookURL).trim().endsWith(".mobi")) {
				try {
					MobiParseTask mobiParseTask = new MobiParseTask(getContext(), file.getAbsolutePath());
					Book book = mobiParseTask.parseBook();
					book.setEbookCoverURL(bookURL);
					selBook = book;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Book book = BookFileParser.parse(file);
				BookFileParser.saveImportFile(book.getTmpImportFilePath(), file.getName(), book);
				selBook = book;
			}

			if (selBook != null) {
				Book.BookType bookType = selBook.getBookType();
				if (bookType == Book.BookType.PDF || bookType == Book.BookType.PDFV2) {
					selBook.setBookCoverURL("PDF");
				} else if (bookType == Book.BookType.EPUB) {
					selBook.setBookCoverURL("EPUB");
				} else if (bookType == Book.BookType.TXT) {
					selBook.setBookCoverURL("TXT");
				} else {
					selBook.setBookCoverURL("OTHER");
				}
				selBook.setPrimaryCategory("1");
				selBook.setBookFrom(2);
				selBook.setBookFormat(selBook.getBookTypeByBookURL(fileName).name());
				// The stored URL is lower-cased, unlike the path used for parsing.
				selBook.setBookURL(file.getAbsolutePath().toLowerCase());
				bookDao.saveBook(selBook);
			}
		}
		return selBook;
	}
}
