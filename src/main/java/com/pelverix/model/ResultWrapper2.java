/*
 * Carries a single int resultType, readable only through its getter.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 返回结果的包装类
 */
public class ResultWrapper2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resultType;

	public int getResultType() {
		return resultType;
	}
	
}
