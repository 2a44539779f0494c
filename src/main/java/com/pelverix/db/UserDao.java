/*
 * Delegates user storage to UserManager: non-null users are saved under the "UserDao" tag, and
 * getUser ignores its id and returns the current user.
 */
package com.pelverix.db;

import com.google.inject.Singleton;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

@Singleton
public class UserDao{
	
	public UserDao(){

	}

	public void saveOrUpdateUser(User u) throws Exception{
		if(u!=null){
			UserManager.saveUser(u, "UserDao");
		}
	}

	public User getUser(String userId) {
		return UserManager.getCurrentUser();
	}

}
