package com.pelverix.fragment;

/**
 * The second tab of the book club's comment pager. It lists like BookClubCommentFragment and is a
 * class of its own so that pages it opens report back to it, not to the first tab.
 */
public class BookClubCommentFragmentChild extends BookClubCommentFragment {
}
