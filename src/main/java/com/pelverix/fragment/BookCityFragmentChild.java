package com.pelverix.fragment;

import android.os.Bundle;

/**
 * One channel page of BookCityFragment's pager: the book city list of that channel. The pager
 * passes the channel as "_big_tag_type_", "_channel_id_" and "_channel_name_"; they are handed on
 * under the argument names BookCityFragmentNew reads.
 */
public class BookCityFragmentChild extends BookCityFragmentNew {

    @Override
    public void setArguments(Bundle args) {
        if (args != null) {
            args.putString(ARG_BIG_TAG_TYPE, args.getString("_big_tag_type_"));
            args.putString(ARG_CHANNEL_ID, args.getString("_channel_id_"));
            args.putString(ARG_CHANNEL_NAME, args.getString("_channel_name_"));
        }
        super.setArguments(args);
    }
}
