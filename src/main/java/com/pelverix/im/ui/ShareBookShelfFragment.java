/*
 * Lists the user's bookshelf books so one can be picked for sharing. onViewCreated sets up the
 * list and its click handling, then loads books through BookListByGroupTask. Tapping a Book row
 * hands it to the ShareCallback stored by the base fragment, if one is set. onRetry runs the same
 * load again after an error.
 */
package com.pelverix.im.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.pelverix.R;
import com.pelverix.adapter.GroupBookShelfAdapter;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recyclerview.DividerDecoration;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Book;
import com.pelverix.task.BookListByGroupTask;

import java.util.List;

import kit.DensityUtil;

public class ShareBookShelfFragment extends ShareBookBaseFragment {

    WrapRecyclerView recyclerView;
    GroupBookShelfAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_share_book_shelf;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView=(WrapRecyclerView) find(R.id.recyclerView);
        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getColor(getContext(),R.color.col_e5e5e5),
                DensityUtil.dip2px(getContext(),1), DensityUtil.dip2px(getContext(),15), DensityUtil.dip2px(getContext(),15));
        dividerDecoration.setShowLastDivider(false);
        recyclerView.addItemDecoration(dividerDecoration);
        adapter=new GroupBookShelfAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The adapter's holder at that position supplies the data. Non-Book data and a null
        // listener are ignored.
        recyclerView.setOnItemClickListener(new WrapRecyclerView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ItemHolder holder = adapter.getHolder(position);
                Object o = holder.getData();
                if(o instanceof Book){
                    Book book=(Book)o;
                    if(listener!=null){
                        listener.onShareBook(book);
                    }
                }
            }
        });
        loadShelfBooks();
    }

    private void loadShelfBooks(){
        // Every load asks the task for the same fixed group, built with id 0 and name 书架.
        BookGroup group=new BookGroup(0,"书架");
        BookListByGroupTask task=new BookListByGroupTask(getActivity(),group) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The dialog stays up until onFinally, which runs whether the load succeeded or
                // failed.
                showProgressDialog("书籍加载中");
            }

            @Override
            protected void onSuccess(List<Book> t) throws Exception {
                // Books are appended without clearing, so a later successful load adds to rows
                // already shown. A null list changes nothing.
                if(t!=null){
                    for (Book book : t) {
                        adapter.addItem(book,null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The error goes to showGlobalError; onRetry below starts the load again.
                showGlobalError(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadShelfBooks();
    }
}
