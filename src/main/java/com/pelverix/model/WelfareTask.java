package com.pelverix.model;

/** A welfare task row: a Welfare under the name the welfare centre uses. */
public class WelfareTask extends Welfare {

    private static final long serialVersionUID = 1L;
}
