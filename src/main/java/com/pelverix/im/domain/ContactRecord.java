package com.pelverix.im.domain;

/** A conversation or request record: a ContactRequest under this name. */
public class ContactRecord extends ContactRequest {

    private static final long serialVersionUID = 1L;
}
