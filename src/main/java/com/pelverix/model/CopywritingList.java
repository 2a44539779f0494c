/*
 * Holds the promo lines as a public list, which is null until assigned.
 */
package com.pelverix.model;

import java.util.List;

/**
* 宣传语列表
**/
public class CopywritingList {

    public List<Copywriting> copywriting;

}
