package app.reader;

import com.pelverix.core.PageInfo;

/** Builds the pages the reader view shows: the current one and its neighbours. */
public interface PageController {

    PageInfo getCurPageInfo2() throws Exception;

    PageInfo getNextPageInfo2() throws Exception;

    PageInfo getPrePageInfo2() throws Exception;
}
