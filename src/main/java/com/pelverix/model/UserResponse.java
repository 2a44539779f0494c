/*
 * Wraps the UserInfo2 of a user response, read-only through getUser.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 用户信息返回模型
 */
public class UserResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserInfo2 user;
    
    public UserInfo2 getUser() {
		return user;
	}
}
