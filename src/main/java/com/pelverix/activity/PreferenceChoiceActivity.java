/*
 * Shows a list of reading-preference groups, lets the user pick one, and saves that choice through
 * a CpsTask before moving on. On creation it fills the adapter at once from a default group list
 * and, on a first visit, fetches recommended books to merge into the rows. The caller's "from_loc"
 * extra decides the mode: coming from the guide screen is the first-run flow, and anything else
 * edits an existing preference. selectedTagType and tagGroupMap are shared by item clicks, the
 * confirm button and both tasks. Nearly every step records a stat, and errors are caught and
 * uploaded rather than thrown.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import tracker.ActivityTracker;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.response.TagBookGroup;
import app.ui.holder.BatchBuyData;
import app.device.DeviceInfo;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.adapter.HobbyChoiceAdapter;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppConfig;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.ReadProgress;
import com.pelverix.model.TimeStamp;
import com.pelverix.model.TimeStampRegistry;
import com.pelverix.task.CpsTask;
import com.pelverix.task.HobbyRecommendBooksTask;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyAppWidgetProviderNew;

import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import kit.ExceptionUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 偏好选择Activity
 */
public class PreferenceChoiceActivity extends SupperActivity implements View.OnClickListener, FamiliarRecyclerView.OnItemClickListener {

    @InjectView(R.id.act_pf_choice_btn_bobby_select_tips)
    private TextView tipsView;

    @InjectView(R.id.act_pf_choice_btn_bobby_select_ok_tv)
    private TextView okView;

    @InjectView(R.id.act_pf_choice_list_view)
    private FamiliarRecyclerView listView;

    private HobbyChoiceAdapter adapter;
    private View headerView;

    /**
     * Starts as "" but setupHeader replaces it with the "from_loc" extra, which is null when the
     * extra is absent; the checks either test emptiness first or call equalsIgnoreCase on a
     * non-null URI, so null never throws.
     */
    private volatile String fromLoc = "";

    /**
     * False only when fromLoc equals the guide screen's URI; it picks the button text, whether
     * books show under each group, and whether recommendations are fetched.
     */
    private boolean setMode = false;//偏号已经选择过，修改

    /**
     * Tag type of the chosen group; -1 means nothing is chosen, and onClick then refuses to
     * submit.
     */
    private int selectedTagType = -1;

    /**
     * Guards processHobbySelect against a second submission while a CpsTask is still running; the
     * task's onFinally sets it back to false.
     */
    boolean processing = false;

    /**
     * Keyed by tag type; initAdapter fills it from the default list and the recommendation task
     * overwrites entries with fetched groups, so later lookups see the fetched books.
     */
    private Map<Integer, TagBookGroup> tagGroupMap = new HashMap<>();

    /**
     * Stores the target's URI as "from_loc"; setupHeader compares it with the guide and login
     * screen URIs to choose the mode.
     */
    public static Intent getStartIntent(Context context, EventTarget eventTarget) {
        Intent intent = new Intent(context, PreferenceChoiceActivity.class);
        intent.putExtra("from_loc", eventTarget.getUri());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityTracker.attach(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setDisableSwipe();
            // Records a fresh timestamp for this page under its page key in the shared registry.
            TimeStampRegistry.getInstance().put(PageKey.pian_hao_xuan_zhe,TimeStamp.getNewInstance());
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_进入"));
            AdStatHelper.addToDB2(buildEvent(StatAction.view, PageKey.page_self.name(),null));
            // setupHeader must run first because it sets setMode and headerView, which initAdapter
            // and updateViewLayout read.
            setupHeader();
            adapter = new HobbyChoiceAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((FamiliarRecyclerView.OnItemClickListener) this);
            // Runs last because it calls initAdapter, which adds rows to the adapter created just
            // above.
            loadRecommendBooks();
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_onCreate()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    /**
     * Decides the mode from the launch extra, sends the matching page-view stat, adds the header
     * above the list, and sets the confirm button's text; in edit mode the tips text is hidden but
     * still takes up its space.
     */
    private void setupHeader() {
        try {
            fromLoc = getIntent().getStringExtra("from_loc");
            String fromLoc_1 = new EventTarget(GuideActivity.class.getName()).getUri();
            if (StringUtil.isNotEmpty(fromLoc) && fromLoc.equals(fromLoc_1)) {
                setMode = false;
                umengPvTj("Pre_First_PV", "-");
            } else {
                setMode = true;
                umengPvTj("Pre_Set_PV", "-");
            }
            headerView = LayoutInflater.from(this).inflate(R.layout.header_pf_choice_layout, listView, false);
            listView.addHeaderView(headerView);
            okView.setOnClickListener(this);
            if (setMode) {
                okView.setText("保存设置");
                tipsView.setVisibility(View.INVISIBLE);
            } else {
                okView.setText("开启免费读书");
            }
            // Starts with the layout for a list without recommendations; the recommendation task
            // switches it once books arrive.
            updateViewLayout(false);
            if (StatUtil.canSetStatusBarColor()) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_addHeader()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    /**
     * Both branches give the header a 30dp bottom padding; only the divider differs, 14dp without
     * recommendations and 0 with them, so rows that show books sit closer together.
     */
    private void updateViewLayout(boolean recommend) {
        try {
            int with;
            int height;
            if (recommend) {
                with = DensityUtil.dip2px(this, 30);
                height = DensityUtil.dip2px(this, 0);
            } else {
                with = DensityUtil.dip2px(this, 30);
                height = DensityUtil.dip2px(this, 14);
            }
            listView.setDividerHeight(height);
            headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(), headerView.getPaddingRight(), with);
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_updateViewLayout()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A value of -1 means no group was tapped and none was restored from the stored
        // preference, so the user gets a toast and nothing is sent.
        if (v == okView) {
            if (this.selectedTagType == -1) {
                ToastUtil.show(this, "请先选择一个偏好");
                SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_onClick(),未选择偏好~"));
                return;
            }
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_onClick(),mHobbyId=" + this.selectedTagType));
            try {
                processHobbySelect(this.selectedTagType);
                if (setMode) {
                    umengClickTj("Pre_Set_Done", getGenderLabel());
                } else {
                    umengClickTj("Pre_First_Done", getGenderLabel());
                    // Only the first-run flow reports the chosen group as a button click, with its
                    // title and book ids.
                    reportTagEvent(tagGroupMap.get(this.selectedTagType), "开启阅读_button");
                }
            } catch (Exception e) {
                SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_onClick()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
                e.printStackTrace();
            }

        }

    }


    /**
     * A null group is ignored, because tagGroupMap.get returns null for a tag type it lacks. The
     * book_id key is added only when joinBookIds gives a non-empty string, so a group without
     * books records only its title.
     */
    private void reportTagEvent(TagBookGroup tagBookGroup, String action_target) {
        if (null != tagBookGroup) {
            try {
                Map<String, String> param = new HashMap<>();
                param.put("preference", tagBookGroup.getTitle());
                if (StringUtil.isNotEmpty(joinBookIds(tagBookGroup))) {
                    param.put("book_id", joinBookIds(tagBookGroup));
                }
                StatRecord statRecord = buildEvent(StatAction.click, action_target, param);
                AdStatHelper.addToDB2(statRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_退出"));
        // adapter stays null if onCreate failed before creating it.
        if (adapter != null) {
            adapter.destroy();
        }
    }

    /**
     * In edit mode the stored tag type is read first so the matching row starts selected. Each row
     * gets a BatchBuyData that holds its selected flag, and the map gets one entry per tag type;
     * when two groups share a tag type, both rows are added but only the later one stays in the
     * map. The confirm button is enabled only after the rows are in place.
     */
    @SuppressWarnings("unchecked")
    private void initAdapter(List<TagBookGroup> list) {
        try {

            if (setMode) {
                selectedTagType = UserManager.getHobbyTagType();
            }

            for (TagBookGroup hobby : list) {
                int tempTagType = hobby.getTagType();
                if (setMode) {
                    hobby.setShowBooks(false);
                } else {
                    hobby.setShowBooks(true);
                }
                adapter.addItem(hobby, new BatchBuyData(tempTagType == selectedTagType));
                tagGroupMap.put(tempTagType, hobby);
            }
            adapter.notifyDataSetChanged();
            okView.setEnabled(true);
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_initAdapter()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    /**
     * Maps the chosen tag type to the label sent with the confirm stat: 1 gives "男生", 22 gives
     * "出版", and every other value, including -1, gives "女生".
     */
    private String getGenderLabel() {
        switch (selectedTagType) {
            case 1:
                return "男生";
            case 22:
                return "出版";
            default:
                return "女生";
        }
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        // A negative position is clamped to the first row before the adapter is read.
        if (position < 0)
            position = 0;
        try {
            int count = adapter.getItemCount();
            Object o = adapter.getHolder(position).getData();
            if (o instanceof TagBookGroup) {
                TagBookGroup hobby = (TagBookGroup) o;
                SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_onItemClick(),hobbyName=" + hobby.getTitle()));
                int tagType = hobby.getTagType();
                // Tapping the group that is already selected returns early, so no stat is sent
                // twice and the rows are not redrawn.
                if (selectedTagType == tagType) {
                    return;
                }
                selectedTagType = tagType;
                if (setMode) {
                    umengClickTj("Pre_Set_Click", hobby.getTitle());
                } else {
                    umengClickTj("Pre_First_Click", hobby.getTitle());
                }
                reportTagEvent(hobby, "偏好_item");
                // Walks every holder so that exactly one row, the tapped one, ends up selected;
                // for example, tapping row 2 of 4 sets rows 0, 1 and 3 to false.
                for (int i = 0; i < count; i++) {
                    BatchBuyData bnd = (BatchBuyData) adapter.getHolder(i).getState();
                    if (i == position) {
                        bnd.setSelected(true);
                    } else {
                        bnd.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_onItemClick()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }

        // Runs even after a caught exception, so the button reflects whatever selectedTagType
        // holds at that point.
        okView.setEnabled(selectedTagType != -1);
    }

    /**
     * Joins the group's book ids with commas, for example ids 5, 8 and 13 give "5,8,13". Both a
     * null list and an empty list give "", which makes reportTagEvent leave out book_id.
     */
    private String joinBookIds(TagBookGroup tagBookGroup) {
        List<Book> books = tagBookGroup.getBooks();
        if (null == books) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < books.size(); i++) {
            sb.append(books.get(i).getId());
            if (i < books.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * hobbyId is final so the anonymous task's callbacks can read it.
     */
    private void processHobbySelect(final int hobbyId) {
        if (processing)
            return;
        processing = true;
        try {
            CpsTask cpsTask = new CpsTask(this, hobbyId,"偏好选择界面") {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    // Passes the result to handleResult so that the base class's onSuccess is
                    // called from there with super.
                    handleResult((Boolean) o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    PreferenceChoiceActivity.this.showProgressDialog("");
                }

                protected void handleResult(Boolean t) throws Exception {
                    try {
                        // The base task's success handling runs before the hobby-changed event is
                        // broadcast to any target and the home-screen widget is notified.
                        super.onSuccess(t);
                        Event event = new Event(EventTarget.any, DeviceInfo.EVENT_HOBBY_CHANGED);
                        event.setData(hobbyId);
                        PreferenceChoiceActivity.this.sendEvent(event);
                        Intent intent = new Intent("com.pelverix.HOBBY_TAG_ID_CHANGED");
                        StatUtil.notifyWidget(PreferenceChoiceActivity.this, intent, MyAppWidgetProviderNew.class);
                    } catch (Exception e) {
                        SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_processHobbySelect()_出错_A,msg=" + ExceptionUtil.getErrorMessage(e)));
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Navigation, finishing the activity and closing the dialog happen here,
                    // inside the task's onFinally hook. processing is cleared after the try block,
                    // so a failure in these steps still allows another submission.
                    super.onFinally();
                    try {
                        handBookMap(hobbyId);
                        onProcessSuccess();
                        PreferenceChoiceActivity.this.closeProgressDialog();
                    } catch (Exception e) {
                        SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_processHobbySelect()_出错_B,msg=" + ExceptionUtil.getErrorMessage(e)));
                        e.printStackTrace();
                    }
                    processing = false;
                }
            };
            String uriLogin = new EventTarget(LoginActivityNew.class.getName()).getUri();
            String uriGuid = new EventTarget(GuideActivity.class.getName()).getUri();
            // Counts as coming from the splash flow when the caller was the login screen or the
            // guide screen; the check ignores case and is false when fromLoc is null.
            boolean isFromSplash = uriLogin.equalsIgnoreCase(fromLoc) || uriGuid.equalsIgnoreCase(fromLoc);
            cpsTask.setFromSplash(isFromSplash);
            cpsTask.execute();
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_processHobbySelect()_出错_C,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    /**
     * For app type 9, the main screen always opens, on tab 2 when the second tab is the default
     * and on tab 1 otherwise. For other app types it opens on tab 1 only when this screen was
     * launched from the guide. In every case the activity then finishes with RESULT_OK.
     */
    private void onProcessSuccess() {
        try {
            String from = new EventTarget(GuideActivity.class.getName()).getUri();
            if (DeviceInfo.getAppType() == 9) {
                int typeVal = StatUtil.isSecondTabDefault() ? 2 : 1;
                Intent intent = MainActivity.getTabIntent(this, typeVal);
                intent.putExtra("is_from_hobby_choice", true);
                startActivity(intent);
            } else {
                if (from.equalsIgnoreCase(fromLoc)) {
                    Intent intent = MainActivity.getTabIntent(this, 1);
                    intent.putExtra("is_from_hobby_choice", true);
                    startActivity(intent);
                }
            }
            finishWithResult();
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_onProcessSuccess()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The default list is shown at once, so the user can choose before any network result arrives.
     */
    private void loadRecommendBooks() {
        try {
            List<TagBookGroup> list = HobbyRecommendBooksTask.defaultRecommendBooks();
            initAdapter(list);
            HobbyRecommendBooksTask recommendBooksTask = new HobbyRecommendBooksTask(this) {
                @Override
                protected void onSuccess(List<TagBookGroup> o) throws Exception {
                    handleRecommend(o);
                }

                // Empty or null results, or a missing adapter, leave the default rows untouched.
                // Otherwise each fetched group replaces the map entry for its tag type, and each
                // existing row takes the books of the matching fetched group; a row whose tag type
                // was not fetched keeps its books.
                protected void handleRecommend(List<TagBookGroup> destMap) throws Exception {
                    super.onSuccess(destMap);
                    if (null == destMap || destMap.size() == 0 || null == adapter) {
                        SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_loadRecommendBooks()_onSuccess()_书籍为空"));
                        return;
                    }
                    // Edit mode hides books, so the tighter recommendation spacing is used only in
                    // the first-run flow.
                    if (!setMode)
                        updateViewLayout(true);
                    int size = destMap.size();
                    SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_loadRecommendBooks()_onSuccess(),respSize=" + size));
                    for (int i = 0; i < size; i++) {
                        TagBookGroup v = destMap.get(i);
                        if (null != v) {
                            tagGroupMap.put(v.getTagType(), v);
                        }
                    }

                    List<ItemHolder> holders = adapter.getHolders();
                    int holderSize = holders.size();
                    for (int i = 0; i < holderSize; i++) {
                        Object o_1 = holders.get(i).getData();
                        if (o_1 instanceof TagBookGroup) {
                            TagBookGroup tagBookGroup = (TagBookGroup) o_1;
                            TagBookGroup bookGroup1_2 = tagGroupMap.get(tagBookGroup.getTagType());
                            if (null != bookGroup1_2) {
                                tagBookGroup.setBooks(bookGroup1_2.getBooks());
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_loadRecommendBooks()_onException(),msg=" + ExceptionUtil.getErrorMessage(e)));
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // 上报选中偏好
                    TagBookGroup tagBookGroup = tagGroupMap.get(selectedTagType);
                    reportTagEvent(tagBookGroup, "偏好_item");
                }
            };
            // In edit mode the task is built but never run: only the stored selection is reported,
            // using the group from the default list. The first-run flow starts the fetch instead,
            // and its onFinally makes the report.
            if (setMode) {
                for (int i = 0; i < list.size(); i++) {
                    TagBookGroup group = list.get(i);
                    if (selectedTagType == group.getTagType()) {
                        reportTagEvent(group, "偏好_item");
                        break;
                    }
                }
            } else {
                recommendBooksTask.execute();
            }


        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_loadRecommendBooks()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    /**
     * Fills a stat record for this page; a non-null params object is serialized to JSON with Gson,
     * for example {"preference": title, "book_id": "5,8"}. If serialization throws, the record is
     * returned without params.
     */
    private StatRecord buildEvent(StatAction statAction, String actionTarget, Object actionParams) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.pian_hao_xuan_zhe.name());
        statRecord.setTarget(actionTarget);
        statRecord.setAction(statAction.name());
        if (null != actionParams) {
            try {
                statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statRecord;
    }

    /**
     * Returns null when there is no app config or its last-update time is empty. Otherwise it maps
     * the keys "1", "2" and "22" to the config's man, woman and public book ids, in the same
     * string form that handBookMap builds from the tag type.
     */
    private Map<String, String> fillBookMap() {
        String manBook;
        String womanBook;
        String publicBook;

        AppConfig gsc = UserManager.getAppConfig();
        if (gsc == null || StringUtil.isEmpty(gsc.getLastUpdateTime())) {
            Logger.e("MainActivity", "fillBookMap(),gsc is null");
            return null;
        }
        Map<String, String> map = new HashMap<>();
        manBook = gsc.getManBook();
        womanBook = gsc.getWomanBook();
        publicBook = gsc.getPublicBook();
        map.put("1", manBook);
        map.put("2", womanBook);
        map.put("22", publicBook);//出版
        Logger.e("MainActivity", "fillBookMap(),manBook=" + manBook + ",womanBook=" + womanBook);
        return map;
    }

    /**
     * Applies only to the guide flow. The chosen tag type is turned into a string key, so hobbyId
     * 22 gives "22" and then the public book. When that book id is non-empty, a ReadProgress at
     * chapter 0 is queued on MainActivity for it.
     */
    private void handBookMap(int hobbyId) {
        try {
            String from = new EventTarget(GuideActivity.class.getName()).getUri();
            if (StringUtil.isNotEmpty(fromLoc) && fromLoc.equals(from)) {
                String kk = String.valueOf(hobbyId);
                Map<String, String> fillBookMap = fillBookMap();
                if (null != fillBookMap) {
                    Logger.e("MainActivity", "kk=" + kk + ",map.size()=" + fillBookMap.size());
                    String bookId = fillBookMap.get(kk);
                    if (StringUtil.isNotEmpty(bookId)) {
                        MainActivity.addWork2(new ReadProgress(bookId, 0, "invalid_chapter_id"), "PreferenceChoiceActivity->handBookMap()");
                    }
                }
            }
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.pian_hao_xuan_zhe.name(), GlobalConfig.STAT("偏好选择_handBookMap()_出错,msg=" + ExceptionUtil.getErrorMessage(e)));
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_pf_choice;
    }
}
