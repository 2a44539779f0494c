/*
 * Reads a locally stored Ebk2 book and gives the PageLayoutManager base its chapter list, chapter
 * text and paragraph split. resetPosition parses the book through a cache file named from
 * Md5Util.toMd5 of the source file and builds ChapterItems from each chapter's offset and length.
 * initSizes then loads the current chapter and its neighbours. getChapterText reads a chapter's
 * bytes from the cache file at those offsets.
 */
package app.reader;

import android.content.Context;

import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.Ebk2Book;
import com.pelverix.model.Ebk2Book.Ebk2Chapter;
import com.pelverix.util.FileUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import kit.Md5Util;
import kit.StringUtil;

public class Ebk2BookLoader extends PageLayoutManager {

	public Ebk2BookLoader(Context context, ReaderStyle style, ReadRecord readRecord,Book book) {
		super(context, style, readRecord,book);
	}

	Ebk2Book parsedBook = null;

	File sourceFile = null;

	File cacheFile = null;


	public void initSizes() throws Exception {
		resetPosition();
		// 加载三章内容
		this.ensureInitialized();
	}

	private void ensureInitialized()
			throws Exception {

		if (chapters == null || chapters.size() == 0) {
			return;
		}

		int idx = this.position.getChapterIndex();

		// Loads the current chapter first, then the next and the previous; the indices are passed
		// on without a bounds check here.
		this.loadChapter(true, idx);
		this.loadChapter(true, idx + 1);
		this.loadChapter(true, idx - 1);
	}

	public void resetPosition() throws Exception {
		sourceFile = new File(FileUtil.getBookFilePath(book));
		cacheFile = new File(FileUtil.getCacheDir() + Md5Util.toMd5(sourceFile));
		parsedBook = Ebk2Book.loadFile(sourceFile, cacheFile.getAbsolutePath());
		book.setBookTitle(StringUtil.replaceTrim_R_N(parsedBook.getBookName()));
		List<Ebk2Chapter> chapterList = parsedBook.getChapterList();
		this.chapters = new ArrayList<ChapterItem>();
		for (Ebk2Chapter chapter : chapterList) {
			ChapterItem item = new ChapterItem();
			item.setChapterName(chapter.getChapterName());
			item.setOffset(chapter.getOffset());
			item.setLength(chapter.getLength());
			item.setBookId(book.getBookID());
			this.chapters.add(item);
		}

	}

	@Override
	public String getChapterText(int idx) throws Exception {
		// If reading fails the exception is printed, and the empty array with count 0 produces an
		// empty string.
		byte[] bt = new byte[] {};
		int count = 0;
		DataInputStream dit = null;
		try {
			dit = new DataInputStream(new FileInputStream(this.cacheFile));
			final Ebk2Chapter ebkChapter = this.parsedBook.getChapterList().get(idx);
			dit.skipBytes(ebkChapter.getOffset());
			bt = new byte[ebkChapter.getLength()];
			count = dit.read(bt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dit != null){
				dit.close();
			}
		}
		return new String(bt, 0, count, Ebk2Book.getEbk2Charset());

	}

	@Override
	public ArrayList<BaseContent> splitChapter(String content, int chapterIndex) throws Exception {
		//替换回车换行
		if (content == null || content.trim().length() == 0) {
			// Blank content becomes two full-width spaces, so the chapter still yields one
			// paragraph.
			content = "　　";
		}
		// Line breaks become "##p#" markers so the tag-stripping regexes work on one line and the
		// text can then be split into paragraphs.
		String ret = content.replaceAll("[\n\r]", "##p#");
		//去掉所有标记
		ret=ret.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>","");
		ret=ret.replaceAll("</([^>]*)>","");
		String[] paras = ret.split("##p#");
		ArrayList<BaseContent> ziList = new ArrayList<BaseContent>();
		for (String p : paras) {
			if (p == null || p.trim().length() == 0) {
				p = "　　";
			}
			// Long paragraphs are cut into pieces of at most 2000 characters: 4500 characters give
			// 2000, 2000 and 500, each added as its own indented paragraph.
			if (p.length() > 2000) {
				int start = 0;
				while (start < p.length()) {
					int nextIdx = start + 2000;
					if (nextIdx > p.length()) {
						nextIdx = p.length();
					}
					if (start == nextIdx) {
						break;
					}
					String paraSegment = p.substring(start, nextIdx);
					addIndentedParagraph(ziList,paraSegment);
					start = nextIdx;
				}
			} else {
				addIndentedParagraph(ziList,p);
			}
		}
		return ziList;
	}


}
