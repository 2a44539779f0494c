package constant;

/** Book-list tabs: the lists the user collected or created. */
public enum SpecialBookListType {
    Collect, Create
}
