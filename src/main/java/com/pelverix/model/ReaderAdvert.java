package com.pelverix.model;

/** The ad shown in the reader. */
public class ReaderAdvert {
}
