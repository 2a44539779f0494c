package com.pelverix.model;

/** The user's reading stats (gold, change, today's reading, mentor): a WelfareInfo under this name. */
public class ReadStats extends WelfareInfo {

    private static final long serialVersionUID = 1L;
}
