/*
 * Loads the card page for a type. For type 1 it first fetches bean welfare entries; on success it
 * splits the page into fixed, today's activity and more-wonderful lists and passes them to onCards
 * with the welfares. Other types pass only the more-wonderful list to onMoreCards. Both hooks are
 * empty here.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Welfare;
import ad.model.CardPage;
import app.response.CardItem;
import app.api.CardService;
import app.api.ReaderApi;

import java.util.List;

/**
 * 卡片列表 异步任务
 */
public class CardListTask extends BaseRoboAsyncTask<CardPage> {

	@Inject
	CardService cardService;

	@Inject
	ReaderApi bookService;

	private final int type;

	List<Welfare> cards;

	public CardListTask(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected CardPage run() throws Exception {
		return fetchCards();
	}

	protected CardPage fetchCards() throws Exception {
		if(type==1){
			// The welfares are stored in a field because onSuccess runs later and reads them
			// through getCards.
			cards= this.bookService.getBeansWelfares(null);
		}
		return cardService.getCardPage(type);
	}

	@Override
	protected void onSuccess(CardPage data) throws Exception {
		handleCards(data);
	}

	protected void handleCards(CardPage data) throws Exception {
		super.onSuccess(data);
		if (type == 1) {
			onCards(data.getFixedCards( ), data.getTodayActivityCards( ), data.getMoreWonderfulCards( ),getCards());
		} else {
			onMoreCards(data.getMoreWonderfulCards( ));
		}
	}

	protected void onMoreCards(List<CardItem> moreWonderfulCards) {

	}

	protected void onCards(List<CardItem> fixedCards, List<CardItem> cardActivities, List<CardItem> wonderfulCards,List<Welfare> beanCards) {

	}

	public int getType() {
		return type;
	}

	public List<Welfare> getCards(){
		return cards;
	}
}
