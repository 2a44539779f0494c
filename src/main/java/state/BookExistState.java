package state;

/** Whether the book being read still exists on the server: not known yet, exists, or gone. */
public enum BookExistState {
    unknow, exists, unexists
}
