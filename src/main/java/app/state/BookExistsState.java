package app.state;

/** Whether the book is on the shelf, as far as known. */
public enum BookExistsState {
    unknow, exists, unexists
}
