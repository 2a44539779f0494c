package com.pelverix.task;

import mobi.TextParseListener;
import pdb.PdbMetaInfo;

/**
 * A book file read in pages of text (a PDB/MOBI reader): opened, described by its meta data, and
 * read out to a listener.
 */
public abstract class EventPage {

    public abstract void open() throws Exception;

    public abstract PdbMetaInfo getMetaInfo();

    public abstract void readText(TextParseListener listener) throws Exception;
}
