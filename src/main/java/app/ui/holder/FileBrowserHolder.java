/*
 * Renders one entry of a file-browser list. Folders show their child count and an arrow. Files
 * show their extension and size and, when the list allows selection, either a checkbox or an
 * imported label. The checkbox mirrors the item's BrowserItemState rather than taking clicks, and
 * each bind writes back the imported flag and clears the selection of imported files. onBindItem
 * and onRefreshView both call bindFile, which builds a two-line label with the name on the first
 * line.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.model.FileEntry;
import com.pelverix.task.BookFileParser;

import java.io.File;

import kit.NumberUtil;
import viewholder.BaseViewHolder;

public class FileBrowserHolder extends BaseViewHolder<FileEntry, BrowserItemState> {

    private final String TAG = FileBrowserHolder.class.getSimpleName();

    ImageView iconImage;

    TextView nameText;

    ImageView arrowImage;

    CheckBox checkBox;

    TextView importedText;

    /**
     * When false, no file shows a checkbox or an imported label.
     */
    boolean selectable = true;

    public FileBrowserHolder(View itemView, Context myContext, boolean selectable) {
        super(itemView, myContext);
        this.selectable = selectable;
    }

    @Override
    protected void onInitViews(View root) {
        this.iconImage = (ImageView) find(R.id.item_file_browser_iv);
        this.nameText = (TextView) find(R.id.item_file_browser_tv);
        this.arrowImage = (ImageView) find(R.id.item_file_browser_iv_right_arrow);
        this.checkBox = (CheckBox) find(R.id.item_file_browser_cb);
        // Not clickable, so toggling must go through the item state elsewhere; the box only
        // displays state.isSelected() on bind.
        this.checkBox.setClickable(false);
        this.importedText = (TextView) find(R.id.item_file_browser_imported);
    }

    @Override
    protected void onBindItem() {
        bindFile();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindFile();
    }

    @Override
    protected void onDestroy() {
        // Destroy runs the recycle hook and then drops the icon and name view references.
        this.onRecycleItem();
        this.iconImage = null;
        this.nameText = null;
    }

    @Override
    protected void onResetViews() {

    }

    private void bindFile() {
        File file = getItem().getData().getFile();
        String name = file.getName() + "\n";

        if (file.isDirectory()) {
            // listFiles returns null when the folder can't be listed, and that case is counted as
            // 0 files.
            File[] children = file.listFiles();
            int cnt = children != null ? children.length : 0;
            name += cnt + "个文件";
            this.iconImage.setImageResource(R.drawable.shared_folder);
            this.arrowImage.setVisibility(View.VISIBLE);
            this.checkBox.setVisibility(View.GONE);
            this.importedText.setVisibility(View.GONE);
        } else {
            // The extension is the text after the last '.' in the file name. With no dot at all,
            // it is the whole name.
            String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            // Size is computed in kilobytes and shown in megabytes above 1024 KB. For example,
            // 3145728 bytes is 3072 KB and is shown as 3 MB.
            float sizeInBytes = ((float) file.length()) / 1024;
            String size = NumberUtil.formatNumber(sizeInBytes) + " KB";
            if (sizeInBytes > 1024) {
                size = NumberUtil.formatNumber(sizeInBytes / 1024) + "MB";
            }
            name += "类型：" + ext + " 大小：" + size;
            // Only txt and epub, in any letter case, get a specific icon; other extensions set no
            // icon here.
            if (ext.equalsIgnoreCase("txt")) {
                this.iconImage.setImageResource(R.drawable.shared_txt);
            } else if (ext.equalsIgnoreCase("epub")) {
                this.iconImage.setImageResource(R.drawable.shared_epub);
            }
            this.arrowImage.setVisibility(View.GONE);
            if (selectable) {
                BrowserItemState state = getItem().getState();
                // Checked against the imported-files list held by FileBrowserActivity on every
                // bind, so a refresh after importing updates the label.
                boolean imported = BookFileParser
                        .isAlreadyImported(file, FileBrowserActivity.getImportedFiles());
                state.setImported(imported);
                if (imported) {
                    this.importedText.setVisibility(View.VISIBLE);
                    this.checkBox.setVisibility(View.GONE);
                    this.checkBox.setChecked(false);
                    // An imported file is forced unselected, so it can't stay part of the current
                    // selection.
                    state.setSelected(false);
                } else {
                    this.checkBox.setVisibility(View.VISIBLE);
                    this.importedText.setVisibility(View.GONE);
                    this.checkBox.setChecked(state.isSelected());
                }
            } else {
                this.checkBox.setVisibility(View.GONE);
                this.importedText.setVisibility(View.GONE);
            }
        }
        this.nameText.setText(name);
    }
}
