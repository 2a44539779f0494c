/*
 * Converts a MOBI file into a plain text file in the import directory and registers it as a book.
 * parseBook opens the file with MobiReader, reads its metadata, derives the output path from the
 * title, then lets the reader push text back through writeText. The written file is parsed by
 * BookFileParser, filled with title, author and paths, and saved through BookDao when it was
 * injected.
 */
package mobi;

import com.pelverix.task.EventPage;
import pdb.MobiReader;
import pdb.PdbMetaInfo;

import android.content.Context;

import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.task.BookFileParser;
import com.pelverix.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MobiParseTask extends BaseRoboAsyncTask<Book> implements TextParseListener {

    private String filePath = null;

    private String outputPath=null;

    /**
     * Opened lazily by the first writeText call and closed by finish.
     */
    BufferedWriter writer=null;

    @Inject
    BookDao bookDb;

    public MobiParseTask(Context context, String filePath) {
        super(context);
        this.filePath = filePath;
    }

    @Override
    public Book run() throws Exception {
        return parseBook();
    }

    public Book parseBook() throws Exception {
        File file=new File(this.filePath);
        EventPage reader=new MobiReader(file);

        reader.open();

        PdbMetaInfo metaInfo=reader.getMetaInfo();

        if(metaInfo==null)
            throw new Exception("mobi pdb metainfo is null");

        // 解析出的正文写入以书名命名的txt文件
        this.outputPath=resolveOutputPath(FileUtil.getImportDir(),metaInfo.getTitle()+".txt");

        // outputPath must be set before this call because writeText opens its writer on that path.
        reader.readText(this);

        Book book= BookFileParser.parse(new File(this.outputPath));

        book.setBookTitle(metaInfo.getTitle());

        book.setBookAuthor(metaInfo.getAuthor());

        book.setTmpImportFilePath(this.outputPath);

        // The cover URL field is set to the source MOBI file's path.
        book.setEbookCoverURL(file.getAbsolutePath());

        book.setGroupId(0);

        book.setDownloadTime(System.currentTimeMillis());

        book.setDownloadStatus(1);

        if(bookDb!=null){
            bookDb.saveBook(book);
        }

        return book;
    }


    /**
     * Joins dir and name by plain concatenation, resolves both canonically and rejects any result
     * not under dir. Example: a title starting with "../" resolves outside the import directory
     * and raises IOException.
     */
    private static String resolveOutputPath(String dir, String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File out = new File(dir + name).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!out.getPath().startsWith(basePath)) {
            throw new IOException("invalid mobi title: " + name);
        }
        return dir + name;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public void writeText(String text) throws Exception {

        if(writer==null){
            // Each chunk is flushed right away, so the file already holds all text when
            // BookFileParser reads it.
            writer=new BufferedWriter(new FileWriter(this.outputPath));
        }

        // Every tag span is turned into a line break; "a<br/>b" becomes "a", newline, "b".
        String newText=text.replaceAll("<[^>]*>","\n");

        writer.write(newText);

        writer.flush();

        Logger.e(tag,newText);
    }

    @Override
    public void finish() {
        Logger.e(tag,"解析完成");
        if(writer!=null){
            try{
                writer.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
