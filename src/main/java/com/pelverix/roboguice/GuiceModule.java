/*
 * Guice module that supplies the app's API clients and database helper as injector-wide singletons
 * through provider methods. Tasks receive these objects through their @Inject fields. configure
 * stays empty because no other bindings are declared here.
 */
package com.pelverix.roboguice;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.pelverix.db.DBHelper;

import java.io.Serializable;

import app.api.BookStoreApi;
import app.api.CardService;
import app.api.CircleApi;
import app.api.ReaderApi;
import app.api.CommentService;
import app.api.ServerApi;

public class GuiceModule extends AbstractModule implements Serializable {
    private static final long serialVersionUID = 1L;

    @Provides
    @Singleton
    CircleApi readingCycleService() {
        return new CircleApi();
    }

    @Provides
    @Singleton
    DBHelper dbHelper(Context context) {
        return DBHelper.getDBHelperInstance(context);
    }

    @Provides
    @Singleton
    ReaderApi userService() {
        return new ReaderApi();
    }


    @Provides
    @Singleton
    BookStoreApi bookService() {
        return new BookStoreApi();
    }


    @Provides
    @Singleton
    CommentService bookCommentService() {
        return new CommentService();
    }


    @Provides
    @Singleton
    CardService bookPacketService() {
        return new CardService();
    }

    @Provides
    @Singleton
    ServerApi freeReadService() {
        // Like dbHelper, this delegates to the class's own getInstance accessor instead of
        // constructing an object.
        return ServerApi.getInstance();
    }


    @Override
    protected void configure() {
    }

}
