package listitem;

/** Marks a search result row: whether it is a recommendation, and its data source (tag source). */
public class ItemTag {

    private final boolean recommend;

    private final int dataSource;

    public ItemTag(boolean recommend, int dataSource) {
        this.recommend = recommend;
        this.dataSource = dataSource;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public int getDataSource() {
        return dataSource;
    }
}
