/*
 * Hosts one BookCityFragmentNew in a full-screen layout and configures it from the hobby title
 * carried by the launch intent. createHobbyIntent packs a hobby id and a title as extras; onCreate
 * reads only the title, turns it into a tag type and passes both to the fragment as arguments. The
 * fragment is added only on a first creation, so a restored screen does not get a second copy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookCityFragmentNew;
import com.pelverix.util.StatUtil;

public class BookCityActivity extends SupperActivity {

    /**
     * 创建一个进入该页面的意图
     *
     * @param context 上下文环境
     * @param hobbyId 分类id
     * @return 返回一个Intent对象
     */
    public static Intent createHobbyIntent(Context context, int hobbyId, String hobbyTitle) {
        Intent intent = new Intent(context, BookCityActivity.class);
        intent.putExtra("hobby_id", hobbyId);
        intent.putExtra("hobby_title", hobbyTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent status bar goes with isFullScreen returning true, so the content draws
        // behind the bar when translucency is on.
        if (StatUtil.isTranslucentEnabled()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // A re-created screen keeps the fragment restored from its saved state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BookCityFragmentNew bcfn = new BookCityFragmentNew();
        Bundle bundle = new Bundle();
        try {
            String hobbyTitle = getIntent().getStringExtra("hobby_title");
            // A title of "男频" gives "Man", "出版" gives "Publish", and any other title, including a
            // null one, gives "Woman", because equals is called on the literal.
            String type = "男频".equals(hobbyTitle) ? "Man"
                    : "出版".equals(hobbyTitle) ? "Publish" : "Woman";
            bundle.putString(BookCityFragmentNew.ARG_BIG_TAG_TYPE, type);
            bundle.putString(BookCityFragmentNew.ARG_CHANNEL_ID, "");
            bundle.putString(BookCityFragmentNew.ARG_CHANNEL_NAME, hobbyTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arguments are set even if the try block failed, so the fragment gets whatever
        // entries were written before the exception.
        bcfn.setArguments(bundle);
        ft.add(R.id.act_hot_root_layout, bcfn);
        ft.commit();
        // Runs the add at once, so the fragment is attached before onCreate returns instead of
        // later on the main looper.
        fm.executePendingTransactions();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_hot;
    }
}
