/*
 * Reads and writes reading-progress rows through a DAO taken from the injected DBHelper on first
 * use. It lists a user's rows by user_id, upserts one row, or clears every row that has a book_id.
 * Unlike the static DAO holders, the DAO is cached per instance and fetched without locking.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.ReadProgress2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class UpdateProgressDao {
	
	@Inject
	DBHelper dbHelper;
	
	Dao<ReadProgress2, String> dao = null;
	
	public UpdateProgressDao() {
		// do nothing
	}
	
	public List<ReadProgress2> getUpdateProgressParamList(String userId) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("user_id", userId);
		return this.getDao().queryForFieldValues(args);
	}
	
	public void saveUpdateProgressParam(ReadProgress2 param) throws Exception {
		this.getDao().createOrUpdate(param);
	}
	
	public void removeAll() throws Exception {
		DeleteBuilder<ReadProgress2, String> deleteBuilder = getDao().deleteBuilder();
		Where<ReadProgress2, String> where = deleteBuilder.where();
		where.isNotNull("book_id");
		deleteBuilder.setWhere(where);
		deleteBuilder.delete();
	}

	private Dao<ReadProgress2, String> getDao() throws Exception {
		// dbHelper must already be injected when a DAO method is first called, because the DAO is
		// obtained from it here.
		if (this.dao == null) {
			this.dao = dbHelper.getDao(ReadProgress2.class);
		}

		return this.dao;
	}

}
