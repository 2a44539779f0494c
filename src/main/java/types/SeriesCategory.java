package types;

/** Book-list series a user has: favourited or created. */
public enum SeriesCategory {
    favourited, create
}
