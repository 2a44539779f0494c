/*
 * Groups BookComment items under one date held as a long, extending ItemGroup with BookComment and
 * Void as its type arguments. The no-argument constructor leaves date at 0.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.ItemGroup;

import java.io.Serializable;

public class DateItem extends ItemGroup<BookComment,Void> implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private long date;
	
	public DateItem(long date){
		super();
		this.date=date;
	}
	
	public DateItem(){
		super();
	}
	
	public long getDate(){
		return date;
	}

}
