package com.pelverix.task;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.zeroturnaround.zip.commons.FileUtils;

import java.io.File;
import java.util.Map;

import kit.Md5Util;

/**
 * Makes the shelf book of a local file (txt, epub, umd, ebk2 ...): its id is the MD5 of the file's
 * content, its copy is kept in the import folder.
 */
public class BookFileParser {

    /**
     * The book of the file: id, title (the file name without its suffix), format (by suffix),
     * size, its address (the file) and the path of its copy in the import folder.
     */
    public static Book parse(File file) throws Exception {
        if (file == null || !file.isFile()) throw new IllegalArgumentException("no such file: " + file);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        Book book = new Book();
        book.setBookID(getBookKey(file));
        book.setBookTitle(dot > 0 ? name.substring(0, dot) : name);
        book.setBookFormat(book.getBookTypeByBookURL(name).name());
        book.setBookSize((int) file.length());
        book.setBookURL(file.getAbsolutePath());
        book.setTmpImportFilePath(PathUtil.getImportDir() + name);
        book.setPrimaryCategory("1");
        book.setBookFrom(2);
        book.setGroupId(0);
        book.setDownloadTime(System.currentTimeMillis());
        book.setDownloadStatus(1);
        return book;
    }

    /**
     * Copies the book's file (its address) to the import path, unless it is there already.
     */
    public static void saveImportFile(String tmpPath, String fileName, Book book) throws Exception {
        File src = new File(book.getBookURL());
        File dest = new File(tmpPath);
        if (src.getCanonicalPath().equals(dest.getCanonicalPath())) return;
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        FileUtils.copyFile(src, dest);
    }

    public static String getBookKey(File file) {
        return Md5Util.toMd5(file);
    }

    /**
     * Whether the file's book is among the imported ones (their ids are the keys).
     */
    public static boolean isAlreadyImported(File file, Map<String, String> importedIds) {
        return importedIds != null && importedIds.containsKey(getBookKey(file));
    }
}
