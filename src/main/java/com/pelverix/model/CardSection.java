/*
 * Wraps one card section holding generic data T with a title, a type id, right-side text and an
 * expiry. The right text defaults to 更多 and is shown unless the four-argument constructor passes
 * false.
 */
package com.pelverix.model;

import java.io.Serializable;

public class CardSection<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object card;

	private String title;

	private String cardTypeId;

	private String rightText = "更多";

	private long expire = 0;

	private T data;

	private boolean showRightText = true;

	private int textColor;


	public CardSection() {

	}

	/**
	 * Leaves card, data and expire at their defaults and keeps 更多 as the right text.
	 */
	public CardSection(String title, String cardTypeId, int textColor,
					   boolean showRightText) {
		this.title = title;
		this.cardTypeId = cardTypeId;
		this.textColor = textColor;
		this.showRightText = showRightText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCardTypeId() {
		return cardTypeId;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public Object getCard() {
		return card;
	}

	/**
	 * A null argument is ignored, so once a card is set it cannot be cleared through this setter.
	 */
	public void setCard(Object card) {
		if (card != null) {
			this.card = card;
		}
	}

	public String getRightText() {
		return rightText;
	}

	public boolean isShowRightText() {
		return showRightText;
	}

}
