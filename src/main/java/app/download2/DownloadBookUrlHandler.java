package app.download2;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.core.Logger;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.task.BookBatchLoadTask;
import com.pelverix.task.BookDownloadTask;
import com.pelverix.task.BookImportTask2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

public class DownloadBookUrlHandler implements UrlHandler {
    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        if(url.startsWith("protocol://downloadbook")) {
            String js=Uri.parse(url).getQueryParameter("jsondata");
            if(StringUtil.isEmpty(js)){
                return false;
            }
            // Stays null when the JSON is malformed, so bad input and an empty array both decline
            // the URL.
            List<String> bookids=null;
            try {
                Type type=new TypeToken<List<String>>(){}.getType();
                bookids=GsonUtil.getGson().fromJson(js,type);
            }catch (JsonSyntaxException e){
            }
            if(bookids==null||bookids.size()==0){
                return false;
            }
            handDownloadBook(act, bookids);

            return true;
        }
        return false;
    }

    private void handDownloadBook(Activity act, List<String> bookids) {
        // Joins the ids with ":::", so ["12","34","56"] becomes "12:::34:::56", with no separator
        // after the last id.
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<bookids.size();i++){
            sb.append(bookids.get(i));
            if(i<bookids.size()-1){
                sb.append(":::");
            }
        }
        new BookBatchLoadTask(act,sb.toString()){
            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                if(books==null||books.size()==0){
                    ToastUtil.show(getContext(),"书籍信息获取失败!");
                    return;
                }
                List<Book> onlineBooks=new ArrayList<>();
                // Books with write status 0 are downloaded directly. Any other book goes to the
                // import step only if its type is ONLINE, and the rest are skipped.
                for(Book b:books){
                    if(b.getWritestatus()==0){
                        BookDownloadTask.startDownload(SupperApplication.getDefaultMessageSender(),null,b);
                    }else{
                        if(b.getBookType()==Book.BookType.ONLINE){
                            onlineBooks.add(b);
                        }
                    }
                }
                if(onlineBooks.size()>0) {
                    downloadOnlineBook(act, onlineBooks);
                }
            }
        }.execute();
    }

    private void downloadOnlineBook(Activity activity, final List<Book> books) {
        new BookImportTask2(activity,books){
            @Override
            protected void onSuccess(Integer count) throws Exception {
                super.onSuccess(count);
                // A null count is reported as 0, so the toast reads for example "0/3" instead of
                // failing; the shelf is refreshed afterwards either way.
                Logger.i(tag, "totalCount:" + totalCount() + "  successCount:" + (count==null?0:count));
                ToastUtil.show(getContext(), "下载成功："+(count==null?0:count)+"/"+totalCount());
                BookShelfFragment.sendRefreshShelf();
            }
        }.execute();
    }
}
