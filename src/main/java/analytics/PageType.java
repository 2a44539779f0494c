package analytics;

/** Tracked pages of the chat screens. */
public enum PageType {
    single_chat, quan_zi_liao_tian, page_self
}
