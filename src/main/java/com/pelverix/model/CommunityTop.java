package com.pelverix.model;

import java.io.Serializable;

/** The head of the community page. */
public class CommunityTop implements Serializable {

    private static final long serialVersionUID = 1L;
}
