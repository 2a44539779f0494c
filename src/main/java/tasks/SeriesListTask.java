/*
 * Account-authenticated task that loads a list of series for one category from the card service,
 * keyed by an id and the account name. For the create and favourited categories it calls the
 * service once and lets any error propagate. For favourited results it also marks every series ID
 * pending in BookAuthorizationTask's shared set. Other categories wrap the call in a try block and
 * rethrow the caught error when no non-empty list was obtained.
 */
package tasks;

import android.accounts.Account;
import android.content.Context;

import app.api.CardService;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.SeriesInfo;

import java.util.List;

import kit.StringUtil;

import types.SeriesCategory;

public class SeriesListTask extends AccountAuthenticatedTask {
    private final int id;

    private final SeriesCategory category;

    @Inject
    CardService service;

    private String accountName;

    @Override
    public Object run(Account account) throws Exception {
        return loadSeriesList(account);
    }

    public SeriesListTask(Context context, int id, SeriesCategory category) {
        super(context);
        this.id = id;
        this.category = category;
    }

    public List<SeriesInfo> loadSeriesList(Account account) throws Exception {
        // The name is copied from the account only while accountName is empty, so a task run again
        // keeps its first name.
        if (StringUtil.isEmpty(accountName))
            accountName = account.name;
        if (category == SeriesCategory.create || category == SeriesCategory.favourited) {
            List<SeriesInfo> infos = service.getSeriesList(id, category.name(), accountName);
            // The pending marks apply only to favourited series; a null or empty list marks
            // nothing.
            if (infos != null && infos.size() > 0 && category == SeriesCategory.favourited) {
                for (SeriesInfo info : infos) {
                    String key = info.getSeriesID();
                    BookAuthorizationTask.markPending(key);
                }
            }
            return infos;
        }
        Exception ee = null;
        List<SeriesInfo> infos = null;
        try {
            infos = service.getSeriesList(id, category.name(), accountName);
        } catch (Exception e) {
            ee = e;
        }

        if (infos != null && infos.size() > 0) {
            return infos;
        }

        // Reached only with a null or empty list. The stored error is rethrown if there was one;
        // otherwise the null or empty list itself is returned.
        if (infos == null || infos.size() == 0) {
            if (ee != null) {
                throw ee;
            }
        }
        return infos;
    }

    @Override
    protected boolean isOpened() {
        // Every branch returns false, whatever the category.
        if (category == SeriesCategory.create) {
            return false;
        } else if (category == SeriesCategory.favourited) {
            return false;
        }
        return false;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    public int getId() {
        return id;
    }
}
