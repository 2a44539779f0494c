package com.pelverix.model;

import java.io.Serializable;

/** The user's level and experience. */
public class UserExperience implements Serializable {

    private static final long serialVersionUID = 1L;
}
