/*
 * Background task that removes book groups and books from the shelf. doDelete first deletes the
 * given groups, and then either moves their books to group 0 or collects those books' IDs for
 * deletion. It then deletes the book IDs that were passed in directly. deleteBookFiles clears
 * extra records and stats, removes each book's files on disk according to its type, and finally
 * marks every passed ID as deleted in the database. A failure on a single book is printed and
 * skipped, so the rest of the list is still processed.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookExtraDao2;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.util.BookStats;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import kit.FileHelper;
import tasks.ShelfSync;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.zip.commons.FileUtils;

public class DeleteBooksTask extends BaseRoboAsyncTask<Void> {

    @Inject
    BookGroupDao bookGroupDao;

    @Inject
    BookDao bookDao;

    /**
     * Either list may be null; null or empty means nothing is done for that part.
     */
    List<Integer> groupIds=null;
    List<String> bookIds=null;
    /**
     * When false, books of deleted groups stay on the shelf with group ID 0; when true, they are
     * deleted along with their group.
     */
    boolean deleteBooksInGroup=false;


    @Override
    public Void run() throws Exception {
        return this.doDelete();
    }


    public DeleteBooksTask(Context context, List<Integer> groupIds, List<String> bookIds, boolean deleteBookInGroup) {
        super(context);
        this.groupIds = groupIds;
        this.bookIds = bookIds;
        this.deleteBooksInGroup = deleteBookInGroup;
    }

    public Void doDelete() throws Exception {
        if (groupIds != null && groupIds.size() > 0) {
            bookGroupDao.deleteGroupList(groupIds);
            if (!deleteBooksInGroup) {
                bookDao.updateBookGroupIdToZero(groupIds);
            }
            else {
                // The books are looked up after their groups are deleted, by the group IDs stored
                // on each book.
                List<Book> books=bookDao.queryBookListByGroupIds(groupIds);
                if(books!=null&&books.size()>0){
                    List<String> bookIds_=new ArrayList<String>();
                    for(Book b:books){
                        bookIds_.add(b.getBookID());
                    }
                    deleteBookFiles(bookIds_);
                }
            }
        }
        // This runs whether or not groups were handled, so groups and single books can be deleted
        // in one task; an ID that is in both lists goes through deletion twice.
        deleteBookFiles(this.bookIds);
        return null;
    }


    private void deleteBookFiles(List<String> bookIds) throws Exception{
        // A null or empty list returns before anything in the database is touched.
        if(bookIds==null||bookIds.size()==0)return;
        List<String> deleteBookIds = new ArrayList<String>();
        try {
            // A failure to remove extra records is printed and does not stop file deletion.
            BookExtraDao2.deleteByIds(bookIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String bookId : bookIds) {
            // Stats are cleared before the lookup, so this also happens for IDs with no stored
            // book.
            BookStats.clearBookStats(this.getContext(), bookId);
            boolean isDelete = true;
            try {

                Book book = bookDao.getBook(bookId);
                // Unknown IDs skip the file work but are still marked deleted below, because that
                // call uses the whole list.
                if (book == null) {
                    continue;
                }
                // Only books whose source value is "7" record a delete event and are passed to
                // ShelfSync.addSearchHistory.
                if ("7".equals(book.getFromSource())) {
                    StatUtil.recordEvent("Shelf_Inside_Book_Delete", book.getBookTitle() + "_" + book.getBuiltText());
                    ShelfSync.addSearchHistory(book.getBookID());
                }
                // Online books have one per-book directory; other types have a book file or
                // directory plus a separate book folder.
                if (book.getBookType() == Book.BookType.ONLINE) {
                    try {
                        String onlineBookDirPath = FileUtil.getOnlineBookDir(book.getBookID());
                        File dir = new File(onlineBookDirPath);
                        if (dir.exists())
                            FileUtils.deleteDirectory(dir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String bookFilePath = FileUtil.getBookPath(book);

                    File bookFile = new File(bookFilePath);
                    if (bookFile.exists() && bookFile.isFile()) {
                        FileHelper.deleteFile(bookFile);
                    } else if (bookFile.exists() && bookFile.isDirectory()) {
                        // A directory is first renamed to a backup path and deleted from there; if
                        // the rename fails, it is deleted in place.
                        final File to = new File(FileUtil.getBackupPath(bookFilePath));
                        File from = new File(bookFilePath);
                        if (from.renameTo(to)) {
                            FileHelper.deleteDir(to);
                        } else {
                            FileUtils.deleteDirectory(bookFile);
                        }
                    }
                    File bookDir = new File(FileUtil.getBookFilePath(book));
                    // The command-line delete runs first; forceDelete is used only if the folder
                    // still exists afterwards, and isDelete then records whether the folder is
                    // gone.
                    FileHelper.deleteDirByCMD(bookDir.getAbsolutePath());
                    if (bookDir.exists()) {
                        FileUtils.forceDelete(bookDir);
                        isDelete = !FileHelper.fileExist(FileUtil.getBookFilePath(book));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(isDelete)
            {
                deleteBookIds.add(bookId);
            }
        }
        // All passed IDs are marked deleted in the database, whether or not their files were
        // removed.
        bookDao.deleteBooksLogically(bookIds);

    }



}
