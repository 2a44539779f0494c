/*
 * Checks whether the account has bought a book. A local BuyDao record answers first; otherwise
 * BookStoreApi.buildCdnUrl decides, and a true answer is stored so later checks skip the network.
 * run delegates to checkPurchase, and account.name serves as the user id in both stores.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BuyDao;
import com.pelverix.model.BuyRecord;

import app.api.BookStoreApi;

public class PurchaseCheckTask extends AccountAuthenticatedTask {

    @Inject
    BookStoreApi bookService;
    @Inject
    BuyDao buyDao;
    
    @Override
    public Object run(Account account) throws Exception {
    	return checkPurchase(account);
    }

    String bookId=null;
    public PurchaseCheckTask(Context context,String bookId) {
    	super(context);
    	this.bookId=bookId;
    }
    
    /****
     * 验证本书是否已购买，同时上报
     * @param account 当前账户
     */
    public Boolean checkPurchase(Account account) throws Exception{
    	// A local record returns true without any remote call.
    	if(buyDao.isBuyed(bookId, account.name)){
    		return true;
    	}
    	// A false result is not stored, so the remote check runs again next time.
    	boolean buyResult=bookService.buildCdnUrl(account.name, bookId);
    	if(buyResult){
    		BuyRecord br=new BuyRecord();
    		br.setBookId(bookId);
    		br.setUserId(account.name);
    		buyDao.saveOrUpdate(br);
    	}
    	return buyResult;
    }
    

    @Override
    protected boolean isOpened() {
        return false;
    }

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.NORMAL;
	}

}
