/*
 * Holds a count, a gold amount and a product id. Only the count is exposed, and toString prints
 * all three with the id in quotes.
 */
package com.pelverix.model;

public class SignCard {
    int count;

    int gold;

    String productId;

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "SignCard{" +
                "count=" + count +
                ", gold=" + gold +
                ", productId='" + productId + '\'' +
                '}';
    }
}
