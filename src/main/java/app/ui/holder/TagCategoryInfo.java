package app.ui.holder;

/** The state of a tag row of a category: the id of the category it belongs to. */
public class TagCategoryInfo {

    private final String categoryId;

    public TagCategoryInfo(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
