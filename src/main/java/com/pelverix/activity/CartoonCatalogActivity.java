/*
 * Hosts a catalog screen whose fragment is declared in the layout, and hands that fragment the
 * Book passed in the intent's "book" extra.
 */
package com.pelverix.activity;

import android.os.Bundle;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CartoonMenuFragment;
import com.pelverix.model.Book;

public class CartoonCatalogActivity extends SupperActivity
{

    @Override
    protected int getContentView() {
        return R.layout.act_cartoon_catalog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book=(Book)getIntent().getSerializableExtra("book");
        try {
            // A missing fragment or a failed cast is caught and printed, and the fragment never
            // receives the book.
            CartoonMenuFragment fragment=(CartoonMenuFragment)getSupportFragmentManager().findFragmentById(R.id.act_cartoon_catalog_frag);
            fragment.setBook(book);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
