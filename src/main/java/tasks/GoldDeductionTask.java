/*
 * Account-authenticated task that charges an amount of gold for a book through the card service
 * and then mirrors the charge in the locally stored user. run passes the account to deductGold,
 * which touches the local record only after the service reports success.
 */
package tasks;

import android.accounts.Account;
import android.content.Context;

import app.api.CardService;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;

public class GoldDeductionTask extends AccountAuthenticatedTask {

    private final int amount;
    private final String bookId;

    @Inject
    UserDao userDao;

    @Inject
    CardService service;

    @Override
    public Object run(Account account) throws Exception {
        return deductGold(account);
    }

    public GoldDeductionTask(Context context, int amount, String bookId) {
        super(context);
        this.amount = amount;
        this.bookId = bookId;
    }

    public Boolean deductGold(Account account) throws Exception {
        boolean result = service.deductGold(amount, bookId, account.name);
        if (result) {
            User user = userDao.getUser(account.name);
            // A missing local user is skipped: the remote deduction stands and true is still
            // returned. For example, a balance of 100 with an amount of 30 is saved as 70.
            if (user != null) {
                user.setAndroidGoldNum(user.getAndroidGoldNum() - amount);
                userDao.saveOrUpdateUser(user);
            }
        }
        return result;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }
}
