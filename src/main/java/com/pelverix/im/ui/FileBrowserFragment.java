/*
 * Lists files from external storage in one of two modes picked by a radio group: an auto-scan list
 * filled by a background FileScanTask, and a directory browser that walks folders from the storage
 * root. During a scan, each found path arrives as a message through ScanHandler and is put at the
 * top of the list. When the scan succeeds, its full result replaces the list and is cached in
 * scannedFiles, so switching back to scan mode reuses it. Clicking a directory opens it in the
 * browser, and clicking a file passes its absolute path to the listener's onShareText.
 */
package com.pelverix.im.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.adapter.FileBrowserAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.FileEntry;
import com.pelverix.task.FileScanTask;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FileBrowserFragment extends ShareBookBaseFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener  {

    @InjectView(R.id.act_file_browser_lv)
    ListView listView;

    @InjectView(R.id.act_file_browser_lv_for_dir)
    ListView dirListView;

    @InjectView(R.id.act_file_browser_layout_dir)
    View dirLayout;

    @InjectView(R.id.act_file_browser_cur_file_path_tv)
    TextView pathText;

    @InjectView(R.id.act_file_browser_radio_group)
    RadioGroup modeGroup;

    FileBrowserAdapter fileAdapter=null;
    FileBrowserAdapter dirAdapter = null;

    /**
     * Set to the external storage path on each onViewCreated; navigateUp compares against it,
     * ignoring case, as the upward limit.
     */
    private String rootPath=null;

    /**
     * Kept across view recreation, so the browser reopens at the last visited directory; it is set
     * to the root only while still null.
     */
    private File currentDir=null;

    /**
     * Result of the last completed scan; while non-empty, returning to scan mode shows it instead
     * of scanning again.
     */
    private List<File> scannedFiles=new ArrayList<>();

    private ScanHandler scanHandler=null;

    /**
     * Set in onPreExecute and cleared in onFinally, so startScan skips starting a second task
     * while one runs.
     */
    private volatile boolean scanning=false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_file_browser;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fileAdapter=new FileBrowserAdapter(getActivity(),false);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(this);

        dirAdapter = new FileBrowserAdapter(getActivity(),false);
        dirListView.setAdapter(dirAdapter);
        dirListView.setOnItemClickListener(this);

        modeGroup.setOnCheckedChangeListener(this);

        this.rootPath= Environment.getExternalStorageDirectory().getAbsolutePath();

        if(currentDir==null){
            currentDir=new File(this.rootPath);
            pathText.setText(currentDir.getAbsolutePath());
        }

        // The change listener only fires on later changes, so the mode already checked is applied
        // here.
        onModeChanged(modeGroup.getCheckedRadioButtonId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fileAdapter!=null){
            fileAdapter.destory();
        }

        if(scanHandler!=null){
            // Drops queued per-file messages so none reach prependFile after the views are gone.
            scanHandler.removeMessages(52394);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            FileBrowserAdapter adapter = null;
            // Both lists share this listener, so the parent view decides which adapter holds the
            // clicked item.
            if (parent == this.listView) {
                adapter = this.fileAdapter;
            } else if (parent == this.dirListView) {
                adapter = this.dirAdapter;
            }
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }

            if(position>=adapter.getCount()){
                return;
            }

            FileEntry entry=adapter.getItem(position).getData();

            File file= entry.getFile();

            // Directories open in the browser and regular files are opened; entries that are
            // neither are ignored.
            if(file.isDirectory()){
                loadDirectory(file);
            } else if(file.isFile()){
                openFile(file);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        onModeChanged(checkedId);
    }

    public boolean navigateUp(){
        // Stops at the root: when currentDir equals rootPath, this returns false so the caller can
        // handle back itself.
        if(currentDir!=null
                &&currentDir.getParentFile()!=null
                &&!currentDir.getAbsolutePath().equalsIgnoreCase(rootPath)){
            loadDirectory(currentDir.getParentFile());
            return true;
        }

        return false;
    }

    private void onModeChanged(int checkedId){
        // The scan list is cleared in either mode; scan mode refills it below.
        fileAdapter.clearItems();
        if(checkedId==R.id.act_file_browser_radio_auto_scan) {
            dirLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // An empty cache means no scan has finished yet or the last scan found nothing, so a
            // scan that finds nothing repeats on every switch to this mode.
            if(scannedFiles.size()<=0) {
                startScan();
            }else{
                showScannedFiles(scannedFiles);
            }
            return;
        }
        if(checkedId==R.id.act_file_browser_button_browser_local_book) {
            dirLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadDirectory(currentDir);
        }
    }

    private void loadDirectory(File directory){
        if(directory==null){
            return;
        }

        this.dirAdapter.clearItems();
        this.currentDir=directory;

        // listFiles returns null on an I/O error or a non-directory; the null check leaves the
        // list empty then.
        File array[]=directory.listFiles(fileFilter);

        if(array!=null&&array.length>0){
            for(File f:array){
                FileEntry fileEntry=new FileEntry(f);

                // Directories are appended in listing order, while each file is inserted at index
                // 0, so files sit above directories in reverse listing order.
                if(f.isDirectory()){
                    String name= f.getName().trim();
                    if(!name.equalsIgnoreCase(getContext().getPackageName())) {
                        dirAdapter.addItem(fileEntry, null);
                    }
                } else if(f.isFile()){
                    dirAdapter.addItem(0,fileEntry, null);
                }

            }
        }
        dirAdapter.notifyDataSetChanged();
        pathText.setText(directory.getAbsolutePath());
    }

    private void startScan(){
        if(scanning){
            return;
        }

        if(scanHandler==null){
            scanHandler=new ScanHandler(this);
        }

        // Each found file is posted to scanHandler as it is found; the complete list arrives
        // through onSuccess.
        new FileScanTask(getActivity(),scanHandler,rootPath){
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(List<File> o) throws Exception {
                handleFiles(o);
            }

            @Override
            protected void onPreExecute() {
                FileBrowserFragment.this.scanning=true;
            }

            protected void handleFiles(List<File> files)throws Exception{
                super.onSuccess(files);
                FileBrowserFragment.this.scannedFiles.clear();
                // An empty result still clears the cache but leaves the visible list as it is.
                if(files!=null&&files.size()>0) {
                    FileBrowserFragment.this.scannedFiles.addAll(files);
                    // The view may be destroyed mid-scan; the cache is filled anyway, so the next
                    // mode switch can show it.
                    if(FileBrowserFragment.this.getView()!=null) {
                        FileBrowserFragment.this.showScannedFiles(files);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                FileBrowserFragment.this.scanning=false;
            }
        }.execute();
    }

    private void showScannedFiles(List<File> files){
        // A full replace discards the entries added one by one by prependFile during the scan.
        fileAdapter.clearItems();
        for(File f:files){
            FileEntry fileEntry=new FileEntry(f);
            fileAdapter.addItem(fileEntry, null);
        }
        fileAdapter.notifyDataSetChanged();
    }

    private void prependFile(File file){
        // Index 0 puts the most recently found file at the top.
        fileAdapter.addItem(0,new FileEntry(file), null);
        fileAdapter.notifyDataSetChanged();
    }

    private void openFile(File file){
        if(listener!=null){
            listener.onShareText(file.getAbsolutePath());
        }
    }

    /**
     * Holds the fragment weakly, so pending messages do not keep it alive after it is gone.
     */
    private static class ScanHandler extends Handler{
        WeakReference<FileBrowserFragment> fragmentRef=null;

        private ScanHandler(FileBrowserFragment fragment){
            this.fragmentRef=new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FileBrowserFragment browserAct=fragmentRef.get();
            // Messages for a collected fragment or a destroyed view are dropped.
            if(browserAct==null||browserAct.getView()==null){
                return;
            }

            // the scan task posts each newly found file path with this code
            if(msg.what==52394) {
                // Found files are not shown while browse mode is active, but the final result
                // still fills the cache.
                if (browserAct.modeGroup.getCheckedRadioButtonId() != R.id.act_file_browser_radio_auto_scan) {
                    return;
                }
                String filePath = msg.obj.toString();
                browserAct.prependFile(new File(filePath));
            }

        }
    }

    private final FileFilter fileFilter=new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Any directory is accepted except one named like the app's package, ignoring case;
            // files pass only if isSupportedFile accepts them.
            if(pathname.isDirectory()){
                String directoryName= pathname.getName();
                String packageName= SupperApplication.getInstance().getPackageName();
                return !packageName.equalsIgnoreCase(directoryName);
            }

            return FileBrowserActivity.isSupportedFile(pathname);
        }
    };
}
