/*
 * Pairs a list of book items with one summary block. The summary holds a user's image, id,
 * nickname, description, icon, name, a count and a creation date. Both parts, and every summary
 * field, are read-only here and exposed only through getters.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
* 作者管理--列表
**/
public class ItemSummaryList  implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared static, so it needs no outer instance and serializes on its own under its own
	 * serialVersionUID.
	 */
	public static class Summary implements Serializable  {

		private static final long serialVersionUID = 1L;

		private String img;

		private String userID;

		private String nickName;

		private String desc;

		private String icon;

		private String name;

		/**
		 * Stored as an int, so an absent count reads as 0.
		 */
		private int num;

		/**
		 * The date is kept as text, and no parsing happens here.
		 */
		private String createDate;
		public String getImg() {
			return img;
		}

		public String getUserID() {
			return userID;
		}

		public String getNickName() {
			return nickName;
		}

		public String getDesc() {
			return desc;
		}

		public String getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public int getNum() {
			return num;
		}

		public String getCreateDate() {
			return createDate;
		}
	}

	private List<BookItem> items;

	private Summary summary;

	public List<BookItem> getItems() {
		return items;
	}

	public Summary getSummary() {
		return summary;
	}

}
