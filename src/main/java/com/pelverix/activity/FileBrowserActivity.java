/*
 * Browses device folders and imports the chosen book files into a shelf group. showDir starts at
 * the external storage root and lists a row for the parent folder, then visible subfolders and
 * supported files. Tapping a folder opens it; tapping a file toggles its selection unless it is
 * already imported. The import button starts one ImportLocalBookTask per selected file and counts
 * them in pending. When the last one finishes, the imported map is reloaded, the folder is redrawn
 * and the shelf is told to refresh.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.adapter.FileBrowserAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.FileEntry;
import com.pelverix.task.ImportLocalBookTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ui.holder.BrowserItemState;
import kit.ToastUtil;
import roboguice.inject.InjectView;

/**
 * Browses the device's folders and imports the chosen book files (txt, epub, umd, ebk, mobi,
 * pdf) into a shelf group.
 */
public class FileBrowserActivity extends SupperActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Matching is by suffix on the lower-cased name; ".ebk2" and ".ebk" are separate entries
     * because neither name ends with the other.
     */
    private static final List<String> SUFFIXES = Arrays.asList(".txt", ".epub", ".umd", ".ebk2", ".ebk", ".mobi", ".pdf");

    /**
     * Static, so it is shared by all instances and by getImportedFiles; reloadImported replaces
     * the whole map, so a caller holding the old reference keeps the older contents.
     */
    private static Map<String, String> importedFiles = new HashMap<String, String>();

    @InjectView(R.id.act_file_browser_path)
    TextView pathText;
    @InjectView(R.id.act_file_browser_list)
    ListView listView;
    @InjectView(R.id.act_file_browser_import)
    Button importButton;

    private FileBrowserAdapter adapter;
    private File currentDir;
    private int groupId;
    /**
     * Number of import tasks still running; while it is above zero the import button does nothing.
     */
    private int pending = 0;

    public static Intent createIntent(Context context, int groupId) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /** Whether the file is a book the app can import, by its suffix. */
    public static boolean isSupportedFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        // Locale.ENGLISH keeps lower-casing the same on every device locale, so "BOOK.TXT" matches
        // ".txt" even where locale rules change the letter I.
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        for (String suffix : SUFFIXES) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** Ids (keys) and paths of the books imported so far. */
    public static Map<String, String> getImportedFiles() {
        return importedFiles;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("导入本地书籍");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_file_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("group_id", 0);
        reloadImported();
        adapter = new FileBrowserAdapter(this, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        importButton.setOnClickListener(this);
        showDir(Environment.getExternalStorageDirectory());
    }

    private void reloadImported() {
        try {
            // If the query throws, the previous map is kept.
            importedFiles = BookDao.getBookDao().queryForImported();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());
        adapter.clearItems();
        File parent = dir.getParentFile();
        // The parent row comes first and is itself a folder entry, so tapping it goes up; at the
        // filesystem root, or if the parent is unreadable, there is no such row.
        if (parent != null && parent.canRead()) {
            adapter.addItem(new FileEntry(parent), new BrowserItemState());
        }
        // listFiles returns null for a folder that cannot be read; the list then holds only the
        // parent row.
        File[] files = dir.listFiles();
        if (files != null) {
            List<File> list = new ArrayList<File>(Arrays.asList(files));
            // Files are ordered by File's natural pathname order, with folders and files mixed
            // together.
            Collections.sort(list);
            for (File f : list) {
                // && binds tighter than ||: a row is shown if it is a folder that is not hidden,
                // or a supported book file (hidden or not).
                if (f.isDirectory() && !f.isHidden() || isSupportedFile(f)) {
                    adapter.addItem(new FileEntry(f), new BrowserItemState());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem<FileEntry, BrowserItemState> item = adapter.getItem(position);
        File file = item.getData().getFile();
        if (file.isDirectory()) {
            showDir(file);
            return;
        }
        BrowserItemState state = item.getState();
        // Imported files cannot be selected, so they are never imported twice from this screen.
        if (!state.isImported()) {
            state.setSelected(!state.isSelected());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (pending > 0) {
            return;
        }
        List<File> chosen = new ArrayList<File>();
        for (ListItem<FileEntry, BrowserItemState> item : adapter.getItems()) {
            if (item.getState().isSelected()) {
                chosen.add(item.getData().getFile());
            }
        }
        if (chosen.isEmpty()) {
            ToastUtil.show(this, "请选择要导入的书籍");
            return;
        }
        // pending is set to the full count before any task starts; three files count down 3, 2, 1,
        // 0, and only the task that reaches zero refreshes.
        pending = chosen.size();
        for (File file : chosen) {
            new ImportLocalBookTask(this, file) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    super.onSuccess(o);
                    Book book = (Book) o;
                    // A group id of 0 leaves the book where the import put it; any other id moves
                    // just this book into that group.
                    if (book != null && groupId != 0) {
                        BookDao.getBookDao().updateBooksGroupId(Collections.singletonList(book.getBookID()), groupId);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtil.show(FileBrowserActivity.this, e.getMessage());
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // This runs whether the import succeeded or failed; showDir rebuilds the rows
                    // with new states, which clears the selections and marks newly imported files.
                    if (--pending == 0) {
                        reloadImported();
                        showDir(currentDir);
                        BookShelfFragment.sendRefreshShelf();
                        ToastUtil.show(FileBrowserActivity.this, "导入完成");
                    }
                }
            }.execute();
        }
    }
}
