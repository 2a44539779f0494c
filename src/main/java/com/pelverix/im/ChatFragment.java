/*
 * Runs one chat screen, either one-to-one or a group ("circle") chat picked by the chatType
 * argument, and keeps a MsgListAdapter in step with a Hyphenate EMConversation. Messages the user
 * types, picks or shares first appear in the list as local ChatMessage items, and a SendCallback
 * or an upload callback later updates their status. Incoming messages, group changes, contact
 * updates and upload task events come in through the listener interfaces the class implements and
 * are posted onto the UI thread before the adapter is touched. For group chats a dividend schedule
 * is also fetched and shown in a strip whose click target depends on how many packets are still
 * unreceived. The order of setup matters: the adapter is built in onCreate, views in
 * onViewCreated, and arguments and history are read in onActivityCreated.
 */
package com.pelverix.im;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.lanniser.imui.chatinput.ChatInputView;
import com.cq.lanniser.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import com.cq.lanniser.imui.chatinput.listener.OnMenuClickListener;
import com.cq.lanniser.imui.chatinput.menu.Menu;
import com.cq.lanniser.imui.chatinput.menu.MenuManager;
import com.cq.lanniser.imui.chatinput.model.FileItem;
import com.cq.lanniser.imui.commons.ImageLoader;
import com.cq.lanniser.imui.commons.models.IMessage;
import com.cq.lanniser.imui.messages.MessageList;
import com.cq.lanniser.imui.messages.MsgListAdapter;
import com.core.sdk.core.Logger;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.pelverix.R;
import com.pelverix.activity.BookCircleManagerActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.GroupNoExitDialog;
import com.pelverix.im.domain.ChatMessage;
import com.pelverix.im.domain.GroupPacketSchedule;
import com.pelverix.im.domain.IMUser;
import com.pelverix.im.domain.Packet;
import com.pelverix.im.ui.GroupPacketActivity;
import com.pelverix.im.ui.ShareGroupBookActivity;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.model.BookStatus;
import com.pelverix.task.BookImportTask;
import com.pelverix.task.BookUploadTask;
import com.pelverix.task.CredentialVerifyTask;
import com.pelverix.task.PacketScheduleTask;
import com.pelverix.task.UpdateBookIdTask;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.tl.MsgView;

import analytics.AdStatHelper;
import analytics.StatEvent;
import app.api.ApiClient;
import catalog.CatalogBook;
import common.ParamRunnable;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import download.DownloadListener2;
import download.DownloadTask;
import download.TaskType;
import download.ThreadPoolConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.ToastUtil;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import exception.ContentViolationException;

import static com.cq.lanniser.imui.commons.models.IMessage.MessageType.EVENT;
import static com.cq.lanniser.imui.commons.models.IMessage.MessageType.RECEIVE_BOOK;
import static com.cq.lanniser.imui.commons.models.IMessage.MessageType.RECEIVE_IMAGE;
import static com.cq.lanniser.imui.commons.models.IMessage.MessageType.SEND_BOOK;
import static com.cq.lanniser.imui.commons.models.IMessage.MessageType.SEND_IMAGE;
import static com.cq.lanniser.imui.commons.models.IMessage.MessageType.SEND_TEXT;

/**
 * One fragment serves as the Hyphenate message and group listener, the contact-update listener,
 * the group result notifier, the upload watcher and the permission callback. Each role is
 * registered and unregistered in a different lifecycle method.
 */
public class ChatFragment extends SuperFragment implements View.OnTouchListener
        , EMGroupChangeListener, EMMessageListener
        , ConversationListener<List<IMUser>>, ResultListener
        , DownloadListener2<Object>, EasyPermissions.PermissionCallbacks

{

    /**
     * Tag used when logging contact-update errors.
     */
    private static final String LOG_TAG = ChatFragment.class.getSimpleName();
    /**
     * 每页加载消息大小
     */
    protected int pageSize = 10;
    /**
     * 聊天对象的ID
     */
    protected String chatId;
    /**
     * 聊天类型
     */
    protected int chatType;
    /**
     * Root chat widget; it holds both the input view and the message list, and initModule must run
     * before either is read from it.
     */
    protected ChatView chatView;
    /**
     * Stays null until loadConversation succeeds; loadMoreMessages and onMessageReceived
     * dereference it.
     */
    protected EMConversation conversation;
    /**
     * The hosting activity, captured in onCreate and used to build intents and run tasks.
     */
    protected Context context;
    /**
     * 消息列表adapter
     */
    private MsgListAdapter<ChatMessage> msgAdapter;
    /**
     * Input bar taken from chatView; its menu state decides what a touch or the back key does.
     */
    private ChatInputView chatInputView;
    private MessageList messageList;
    private ContactManager userManager;
    /**
     * Cleared as soon as a history page comes back empty or shorter than pageSize, after which
     * loadMoreMessages does nothing.
     */
    private boolean hasMore      = true;
    /**
     * Checked at the start of loadMoreMessages and reset to false at its end.
     */
    private boolean loadingMore  = false;
    /**
     * 对话是否已失效
     */
    private volatile boolean chatInvalid = false;
    /**
     * Ids of upload tasks reported to onCreated; getTaskIdList hands this same list back to the
     * download framework.
     */
    List<String>         taskIds       = new ArrayList<>();
    /**
     * Local book messages waiting for an upload result, filled in onCreated and looked up by task
     * id in the upload callbacks; a Hashtable because those callbacks and the UI thread both reach
     * it.
     */
    Map<String, ChatMessage> uploadMessages = new Hashtable<>(3);
    /**
     * Shown when at least one dividend packet is unreceived, hidden otherwise.
     */
    private        FrameLayout redPacketContainer;
    /**
     * Badge holding the unreceived packet count; it is made invisible when that count is exactly
     * one.
     */
    private        MsgView     redPacketCountView;
    /**
     * Shown instead of the packet container when no packet is waiting; it displays either the
     * progress text or the sold-out text.
     */
    private        TextView    scheduleView;
    /**
     * Keeps a second schedule request from starting while one is running; onFinally of the task
     * clears it.
     */
    boolean        redPacketLoading = false;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * travel in the Bundle instead.
     */
    public ChatFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context must be set and userManager fetched before initAdapter, because the adapter is
        // built with the current user's id.
        super.onCreate(savedInstanceState);
        context = getActivity();
        userManager = IMHelper.getInstance().getDataStore();
        initAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first so that the listener callbacks registered next find messageList
        // and the adapter ready.
        initViews(view);
        IMHelper.getInstance().getDataStore().addUserListener(this);
        // Both registrations are undone in onDestroy, not in onPause, so contact updates and group
        // results still arrive while the fragment is paused.
        IMHelper.getInstance().setNotifier(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // chatId comes from the "userId" argument, and chatType defaults to 1 when no value is
        // given; a value of 2 means a group chat throughout this class.
        Bundle bundle = getArguments();
        if (bundle != null) {
            chatId = bundle.getString("userId");
            chatType = bundle.getInt("chatType", 1);
        }
        // Sender and receiver names are shown only in group chats, where several people write into
        // the same list.
        if (messageList != null) {
            if (chatType == 2) {
                messageList.setShowSenderDisplayName(true);
                messageList.setShowReceiverDisplayName(true);
            } else {
                messageList.setShowSenderDisplayName(false);
                messageList.setShowReceiverDisplayName(false);
            }
        }
        // History can only load after chatId and chatType are known, which is why it happens here
        // and not in onCreate.
        loadConversation();
        if (2 == chatType) {
            loadRedPacketSchedule(chatId);
        }

    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {

        // Cover and avatar loader passed to the adapter; it maps the string a message stores for
        // its image to a placeholder, a network load or a local file load.
        ImageLoader imageLoader = new ImageLoader() {

            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // An empty or null avatar URL shows the default user picture and skips the network
                // loader.
                if (TextUtils.isEmpty(string)) {
                    avatarImageView.setImageResource(R.drawable.ic_user_default);
                } else {
                    ImageLoaderUtil.loadImage(string, avatarImageView, R.drawable.ic_user_default);
                }
            }

            @Override
            public void loadImage(ImageView imageView, String string) {
                if (string == null) {
                    string = "other";
                }
                if (string.equals("PDF")) {
                    imageView.setImageResource(R.drawable.cover_default_pdf);
                } else if (string.equals("EPUB")) {
                    imageView.setImageResource(R.drawable.cover_default_epub);
                } else if (string.equals("TXT")) {
                    imageView.setImageResource(R.drawable.cover_default_txt);
                } else if (string.startsWith("https:") || string.startsWith("http:")) {
                    ImageLoaderUtil.loadImage(string, imageView);
                } else if (string.startsWith("/")) {
                    ImageLoaderUtil.loadFileImage("file://" + string, imageView, R.drawable.ic_book_default);
                } else {
                    imageView.setImageResource(R.drawable.ic_book_default);
                }
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();

        // The adapter receives the current user's id, so getCurrentUser must return a user by the
        // time onCreate runs.
        msgAdapter = new MsgListAdapter<>(userManager.getCurrentUser().getId(), holdersConfig, imageLoader);
        msgAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener() {
            @Override
            public void onMessageClick(View view, IMessage message) {
                handleMessageClick(view, (ChatMessage) message);
            }

            public void handleMessageClick(View view, ChatMessage message) {
                // For image messages the local path is read from the EM message body when there is
                // one, and is copied onto the ChatMessage so later clicks see the same path. An
                // existing file opens full screen with a shared-element transition named
                // "detail:full:image"; otherwise the viewer gets the message id and path instead.
                if (message.getType() == RECEIVE_IMAGE.ordinal() || message.getType() == SEND_IMAGE.ordinal()) {
                    File file;
                    EMMessage emMessage = message.getEmMessage();
                    if (emMessage != null) {
                        EMImageMessageBody body = (EMImageMessageBody) emMessage.getBody();
                        message.setMediaFilePath(body.getLocalUrl());
                        file = new File(body.getLocalUrl());
                    } else {
                        file = new File(message.getMediaFilePath());
                    }
                    if (file.exists() && getActivity() != null) {
                        Uri imgUri = Uri.fromFile(file);
                        Intent intent = ShowBigImageActivity.newUriIntent(context, imgUri);
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "detail:full:image");
                        ActivityCompat.startActivity(context, intent, optionsCompat.toBundle());

                    } else {

                        String msgId = message.getMsgId();
                        String path = message.getMediaFilePath();
                        Intent intent = ShowBigImageActivity.newMessageIntent(context, msgId, path);
                        context.startActivity(intent);
                    }


                } else if (message.getType() == SEND_BOOK.ordinal() || message.getType() == RECEIVE_BOOK.ordinal()) {
                    // Book messages open only after a successful send or receive. In one-to-one
                    // chat every such book opens, while in a group chat the BookValid extra must
                    // equal "1".
                    if (message.getMessageStatus() == IMessage.MessageStatus.SEND_SUCCEED ||
                            message.getMessageStatus() == IMessage.MessageStatus.RECEIVE_SUCCEED) {
                        Map<String, String> extras = message.getExtras();
                        if (extras != null) {
                            String bookValid = extras.get("BookValid");
                            if (chatType == 1 || (chatType == 2 && "1".equals(bookValid))) {
                                String bookId = extras.get("BookId");
                                String bookName = extras.get("BookName");
                                ChatFragment.this.openBookDetail(bookId, bookName);
                            }

                        }

                    }
                }
            }
        });
        msgAdapter.setOnAvatarClickListener(new MsgListAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(IMessage message) {
                handleAvatarClick((ChatMessage) message);
            }

            public void handleAvatarClick(ChatMessage msg) {
                // Avatar taps do nothing when the chat partner id is "admin"; in every other chat
                // they open the sender's home page.
                if ("admin".equals(chatId)) {
                    return;
                }
                startActivity(PersonHomePageActivityNew.getStartIntent(context, msg.getFromUser().getId()));
            }
        });
    }

    private void openBookDetail(String bookid, String bookname) {
        Intent intent;
        // Both branches build the same intent, but a group chat also attaches a stat source built
        // from the owner of the group chatId, which getGroup must be able to return.
        if (chatType == 2) {
            intent = BookDetailsActivity.buildBookIntent(context, bookid, bookname, getClass().getSimpleName());
            SupperActivity.putSfToIntent(StatEvent.create(StatEvent.SF_BOOK_FRIENDS_CIRCLE(EMClient.getInstance().groupManager().getGroup(chatId).getOwner())), intent);
        } else {
            intent = BookDetailsActivity.buildBookIntent(context, bookid, bookname, getClass().getSimpleName());
        }
        context.startActivity(intent);
        Map args = new HashMap<>(1);
        args.put("book_id", bookid);
        // Every opened book is logged as a click carrying its id under "book_id".
        AdStatHelper.addToDB(buildAnalyticsEvent(StatAction.click, "书籍_item", args));
    }

    private void initViews(View view) {
        redPacketContainer = (FrameLayout) view.findViewById(R.id.red_packet_container);
        redPacketCountView = (MsgView) view.findViewById(R.id.red_packet_count);
        scheduleView = (TextView) view.findViewById(R.id.schedule);
        chatView = (ChatView) view.findViewById(R.id.chat_view);
        // initModule has to run before getChatInputView and getMessageList return usable views.
        chatView.initModule();
        chatInputView = chatView.getChatInputView();

        chatView.setOnSizeChangedListener(new ChatView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                // A height drop of more than 300 pixels is taken to be the soft keyboard opening.
                // For example oldh 1800 and h 1100 give 700, which is stored and used as the menu
                // height if it differs from the saved value, and the list then scrolls to the
                // bottom. Growth gives a negative value and is ignored.
                int disHeight = (oldh - h);
                if (disHeight > 300) {
                    if (UserManager.getKeyboardHeight() != disHeight) {
                        UserManager.setKeyboardHeight(disHeight);
                        chatView.setMenuHeight(disHeight);
                    }
                    msgAdapter.scrollToBottom();
                }
            }
        });

        // onTouch closes the menu and the keyboard on every press inside the chat view.
        chatView.setOnTouchListener(this);

        //仅有文字输入模式 是没有菜单列表的
        chatInputView.setShowBottomMenu(false);
        //setMenuClickListener菜单监听。
        chatInputView.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public boolean onSendTextMessage(Spannable input) {
                // An empty input returns false and sends nothing; otherwise the text goes out as a
                // plain text message.
                if (input.length() == 0) {
                    return false;
                }
                sendTextMessage(input.toString());
                return true;
            }

            @Override
            public void onSendFiles(List<FileItem> list) {
                // Each selected file is sent as its own image message, in the order of the list.
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (FileItem fileInfo : list) {
                    sendImageMessage(fileInfo.getFilePath());
                }
            }

            @Override
            public boolean switchToMicrophoneMode() {
                return false;
            }

            @Override
            public boolean switchToGalleryMode() {
                scrollToLatest();
                // Storage permission is requested with request code 3 when it is missing, but the
                // photo view is refreshed in either case.
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
                    EasyPermissions.requestPermissions(ChatFragment.this
                            , getResources().getString(R.string.rationale_photo)
                            , 3, perms);
                }
                chatInputView.getSelectPhotoView().updateData();
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                return false;
            }

            @Override
            public boolean switchToEmojiMode() {
                scrollToLatest();
                return true;
            }

            @Override
            public boolean switchToMoreMode() {
                // Request code 4 is the one onActivityResult checks to receive the book the user
                // picked to share.
                startActivityForResult(ShareGroupBookActivity.createIntent(getContext(), chatId), 4);
                AdStatHelper.addToDB(buildAnalyticsEvent(StatAction.click, "上传_button", null));
                return true;
            }
        });


        MenuManager menuManager = chatInputView.getMenuManager();
        // Send and emoji sit on the right; the left "more" share button is added only when the app
        // config exists and getA30 returns 1.
        Menu.Builder builder = Menu.newBuilder().customize(true)
                .setRight("switch_send", "emoji");
        AppConfig2 config2 = UserManager.getAppConfig2();
        // 只有后台开关开启时才显示共享菜单按钮
        if (config2 != null && config2.getA30() == 1) {
            builder.setLeft("more");
        }
        Menu menu = builder.build();
        menuManager.setMenu(menu);

        messageList = chatView.getMessageList();

        // Scrolling up to the end of the loaded history asks for the next older page through
        // loadMoreMessages.
        msgAdapter.setOnLoadMoreListener(new MsgListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalCount) {
                loadMoreMessages();
            }
        });
        messageList.setAdapter(msgAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 277 carries a "book" extra: a catalog book is shared as a message at once,
        // an imported book is first uploaded from its temporary file, and any other Book is shared
        // by id. Result code 278 carries a raw "filePath" to upload.
        if (requestCode == 4) {

            if (resultCode == 277) {
                Serializable bookAble = data.getSerializableExtra("book");
                if (bookAble instanceof CatalogBook) {
                    CatalogBook book = (CatalogBook) bookAble;
                    sendBookMessage(book.getId(), book.getTitle(), book.getImg(), book.getAuthor());
                } else if (bookAble instanceof Book) {
                    Book book = (Book) bookAble;
                    if (book.isImportedBook()) {
                        shareFile(book.getTmpImportFilePath());
                    } else {
                        sendBookMessage(book.getBookID(), book.getBookTitle(), book.getGenericBookCoverURL(), book.getBookAuthor());
                    }
                }
            } else if (resultCode == 278) {
                String filePath = data.getStringExtra("filePath");
                shareFile(filePath);
            }

        }
    }

    private void shareFile(String filePath) {
        // A blank path or a missing file ends with a failure toast and no upload.
        if (TextUtils.isEmpty(filePath) || !FileUtil.fileExist(filePath)) {
            ToastUtil.show(getActivity(), "分享失败");
        } else {
            shareBook(filePath);
        }
    }

    /**
     * append a event message.
     */
    protected void addEventMessage(String content) {
        // Event messages get a random id and the current time, and are added at the newest end of
        // the list.
        ChatMessage msg = new ChatMessage(UUID.randomUUID().toString(), content, EVENT.ordinal());
        msg.setTime(System.currentTimeMillis());
        msgAdapter.addToStart(msg, true);
    }

    /**
     * 发送消息
     */
    private void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        // A message defaults to single chat, so the group type must be set before sending. The
        // conversation list is told to refresh after every send.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        IMHelper.getInstance().notifyConversations();
    }

    /**
     * 发送一条文本消息
     */
    protected void sendTextMessage(String content) {
        // The message appears at once with SEND_GOING; the SendCallback attached below later
        // switches it to SEND_SUCCEED or SEND_FAILED.
        ChatMessage msg = new ChatMessage(UUID.randomUUID().toString(), content, SEND_TEXT.ordinal());
        msg.setFromUser(this.userManager.getCurrentUser());
        msg.setTime(System.currentTimeMillis());
        msg.setTimeString(DateUtils.getTimestampString(new Date(System.currentTimeMillis())));
        msg.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
        msgAdapter.addToStart(msg, true);
        EMMessage message = EMMessage.createTxtSendMessage(content, chatId);
        message.setMessageStatusCallback(new SendCallback(msg));
        sendMessage(message);
    }

    protected void sendAtAllMessage(String content) {
        ChatMessage msg = new ChatMessage(UUID.randomUUID().toString(), content, SEND_TEXT.ordinal());
        msg.setFromUser(this.userManager.getCurrentUser());
        msg.setTime(System.currentTimeMillis());
        msg.setTimeString(DateUtils.getTimestampString(new Date(System.currentTimeMillis())));
        msg.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
        msgAdapter.addToStart(msg, true);
        EMMessage message = EMMessage.createTxtSendMessage(content, chatId);
        // Same as sendTextMessage except for the two attributes added to the outgoing message, one
        // of which is "em_at_list" set to "ALL".
        message.setAttribute("messageType", 0x11);
        message.setAttribute("em_at_list", "ALL");
        message.setMessageStatusCallback(new SendCallback(msg));
        sendMessage(message);
    }

    /**
     * Builds only the local list item; its extras use the same keys that
     * sendBookMessageWithAttributes sets on the outgoing message. BookValid starts as "1", and the
     * CREATED status is replaced by callers that send at once.
     */
    private ChatMessage createBookMessage(String bookId, String bookName, String bookCover, String bookAuthor,
                                          String content) {
        ChatMessage msg = new ChatMessage(UUID.randomUUID().toString(), content, SEND_BOOK.ordinal());
        msg.setFromUser(this.userManager.getCurrentUser());
        msg.setTime(System.currentTimeMillis());
        msg.setTimeString(DateUtils.getTimestampString(new Date(System.currentTimeMillis())));
        msg.setMessageStatus(IMessage.MessageStatus.CREATED);
        HashMap<String, String> extras = new HashMap<>(5);
        extras.put("BookId", bookId);
        extras.put("BookName", bookName);
        extras.put("BookCover", bookCover);
        extras.put("BookAuthor", bookAuthor);
        extras.put("BookValid", "1");
        msg.setExtras(extras);
        return msg;
    }

    /**
     * 发送一条书籍分享消息
     */
    private void sendBookMessage(String bookId, String bookName, String bookCover, String bookAuthor) {

        // The text reads like "[书籍]《Title》". The cover goes through getCdnUrl once, so the local
        // item and the sent attributes carry the same URL.
        String content = "[书籍]《" + bookName + "》";
        final String IMG_CDN_URL = ApiClient.getCdnUrl(bookCover);
        ChatMessage msg = createBookMessage(bookId, bookName, IMG_CDN_URL, bookAuthor, content);
        msg.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
        msgAdapter.addToStart(msg, true);
        sendBookMessageWithAttributes(msg, content, bookId, bookName, IMG_CDN_URL, bookAuthor);
    }

    /**
     * A shared book travels as a text message whose attributes describe the book, with
     * "isShareBook" set to true. In a group chat a CredentialVerifyTask then runs for the group
     * and book, and its success refreshes the dividend schedule.
     */
    private void sendBookMessageWithAttributes(ChatMessage chatMessage, String content, String bookId, String bookName, String bookCover, String bookAuthor) {
        EMMessage message = EMMessage.createTxtSendMessage(content, chatId);
        message.setAttribute("isShareBook", true);
        message.setAttribute("BookId", bookId);
        message.setAttribute("BookName", bookName);
        message.setAttribute("BookCover", bookCover);
        message.setAttribute("BookAuthor", bookAuthor);
        message.setMessageStatusCallback(new SendCallback(chatMessage));
        sendMessage(message);
        if (chatType == 2) {
            quitGroupTask(chatId, bookId);
        }
    }

    /**
     * 发送一条图片消息
     */
    private void sendImageMessage(String filePath) {
        // Image messages carry no text; the local path set here is what a click falls back to when
        // there is no EM message body.
        ChatMessage msg = new ChatMessage(UUID.randomUUID().toString(), null, SEND_IMAGE.ordinal());
        msg.setFromUser(this.userManager.getCurrentUser());
        msg.setTime(System.currentTimeMillis());
        msg.setTimeString(DateUtils.getTimestampString(new Date(System.currentTimeMillis())));
        msg.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
        msg.setMediaFilePath(filePath);
        msgAdapter.addToStart(msg, true);
        EMMessage message = EMMessage.createImageSendMessage(filePath, false, chatId);
        message.setMessageStatusCallback(new SendCallback(msg));
        sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming refreshes the group schedule and shows the dialog again if the chat was marked
        // invalid earlier. The message and group listeners are added here and removed in onPause,
        // so those events reach the screen only while it is resumed.
        if (2 == chatType) {
            loadRedPacketSchedule(chatId);
        }
        if (chatInvalid) {
            showNoExitDialog("当前对话已经失效！如果是圈子，可能你已不是该圈子成员或者圈子已解散。");
        }
        EMClient.getInstance().chatManager().addMessageListener(this);
        EMClient.getInstance().groupManager().addGroupChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EMClient.getInstance().groupManager().removeGroupChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onViewCreated and the upload watcher. If the last
        // message was delivered but not acked, the friend cache for chatId is cleared.
        ThreadPoolConfig.removeWatcher(this);
        IMHelper.getInstance().setNotifier(null);
        IMHelper.getInstance().getDataStore().removeUserListener(this);
        if (this.conversation != null) {
            EMMessage message = this.conversation.getLastMessage();
            if (message != null && message.isDelivered() && !message.isAcked()) {
                IMHelper.getInstance().clearFriendCache(chatId);
            }
        }
    }

    /**
     * 加载下一页消息
     */
    protected void loadMoreMessages() {
        // The next page is read from the database before the oldest in-memory message, or from ""
        // when none is loaded. For example, with pageSize 10, a result of 7 messages is added and
        // hasMore becomes false; a result of 0 only clears hasMore. A failed read returns quietly
        // and leaves both flags as they were.
        if (loadingMore || !hasMore) {
            return;
        }
        List<EMMessage> emMessages;
        try {
            emMessages = this.conversation.loadMoreMsgFromDB((this.conversation.getAllMessages().size() == 0 ? "" : this.conversation.getAllMessages().get(0).getMsgId()), pageSize);
        } catch (Exception e) {
            return;
        }
        if (emMessages == null || emMessages.isEmpty()) {
            hasMore = false;
        } else {
            List<ChatMessage> messages = new ArrayList<>();
            for (EMMessage eMMessage : emMessages) {
                messages.add(new ChatMessage(eMMessage));
            }
            if (emMessages.size() != pageSize)
            { hasMore = false; }
            msgAdapter.addToEndChronologically(messages);
        }
        loadingMore = false;
    }

    /**
     * 加载之前的消息
     */
    protected void loadConversation() {
        // The conversation is created if it does not exist yet. All its messages are marked read
        // and the unread count is refreshed before the cached messages fill the list and it
        // scrolls to the bottom.
        this.conversation = EMClient.getInstance().chatManager().getConversation(chatId, ConversationTypes.toConversationType(chatType), true);
        if (this.conversation == null) {
            return;
        }
        this.conversation.markAllMessagesAsRead();
        IMHelper.getInstance().notifyUnreadCount();
        List<EMMessage> allMessages = this.conversation.getAllMessages();
        if (allMessages != null && !allMessages.isEmpty()) {
            List<ChatMessage> messages = new ArrayList<>();
            for (EMMessage eMMessage : allMessages) {
                messages.add(new ChatMessage(eMMessage));
            }
            msgAdapter.addToEndChronologically(messages);

            msgAdapter.scrollToBottom();
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object object) {

    }

    /**
     * 接收到新消息回调类
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Adapter updates are posted through runOnUiThread, while the read mark and the read ack
        // run on the calling thread.
        for (EMMessage msg : messages) {
            // Only messages of this chat's type whose sender, recipient or conversation id equals
            // chatId belong here.
            // Those are marked read locally, added to the list and acknowledged as read. All
            // others are skipped.
            if ((chatType == 2) == (msg.getChatType() == EMMessage.ChatType.GroupChat)
                    && (msg.getFrom().equals(chatId) || msg.getTo().equals(chatId) || msg.conversationId().equals(chatId))) {
                this.conversation.markMessageAsRead(msg.getMsgId());
            } else {
                continue;
            }
            final ChatMessage message = new ChatMessage(msg);
            // In a group chat an incoming book share triggers a schedule refresh, since shares can
            // change the dividend progress.
            if (chatType == 2 && message.getType() == RECEIVE_BOOK.ordinal()) {
                loadRedPacketSchedule(chatId);
            }
            message.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.addToStart(message, true);
                }
            });

            try {
                // A failed read ack is only printed; the message stays in the list and is already
                // marked read locally.
                EMClient.getInstance().chatManager().ackMessageRead(chatId, msg.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press closes an open menu and hides the keyboard, switching the window back to
        // adjust-resize. A release calls performClick. Returning false lets the list still receive
        // and scroll with the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.chatInputView.getMenuState() == View.VISIBLE) {
                    this.chatInputView.dismissMenuLayout();
                }
                try {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        EmoticonsKeyboardUtils.closeSoftKeyboard(view);
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        view.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }
        return false;
    }

    private void scrollToLatest() {
        // The 200 ms delay lets the input panel change its layout first; position 0 is the newest
        // message because new items are added at the start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageList.smoothScrollToPosition(0);
            }
        }, 200L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app settings dialog; an ordinary denial is ignored.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    /**
     * Holds the local list item for one outgoing EM message. On success or error it sets the
     * item's status and asks the adapter, on the UI thread, for a partial refresh with payload 19;
     * progress reports are ignored.
     */
    protected class SendCallback implements EMCallBack
    { // 实现EMCallBack接口
        ChatMessage message;

        public SendCallback(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void onSuccess() {
            message.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.partUpdateMessage(message, 19);
                }
            });
        }

        @Override
        public void onError(int code, String error) {
            message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.partUpdateMessage(message, 19);
                }
            });
        }

        @Override
        public void onProgress(int progress, String status) {
        }

    }

    @Override
    public void onUserRemoved(String groupId, String groupName) {
        // The flag is volatile because this group callback writes it while onResume reads it, so
        // the dialog shows again each time the screen resumes.
        if (chatId.equals(groupId)) {
            chatInvalid = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoExitDialog("你已不是该圈子成员。");
                }
            });
        }
    }

    @Override
    public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {

    }

    @Override
    public void onInvitationAccepted(String groupId, String invitee, String reason) {

    }

    @Override
    public void onInvitationDeclined(String groupId, String invitee, String reason) {

    }

    @Override
    public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

    }

    @Override
    public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {

    }

    @Override
    public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {

    }

    @Override
    public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {

    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
        // Handled like a removal: the chat is marked invalid and a dialog explains that the group
        // was dissolved.
        if (chatId.equals(groupId)) {
            chatInvalid = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoExitDialog("圈子已被圈主解散，你在当\n前圈子所有的贡献将清零。");
                }
            });
        }
    }

    @Override
    public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {

    }

    @Override
    public void onMuteListRemoved(String groupId, List<String> mutes) {

    }

    @Override
    public void onAdminAdded(String groupId, String administrator) {

    }

    @Override
    public void onAdminRemoved(String groupId, String administrator) {

    }

    @Override
    public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

    }

    @Override
    public void onMemberJoined(String groupId, String memberId) {
        // Any member joining any group refreshes the schedule when this screen is a group chat.
        if (2 == chatType) {
            loadRedPacketSchedule(chatId);
        }
    }

    @Override
    public void onMemberExited(String groupId, String memberId) {
        // Departures from this group are only logged.
        if (chatId.equals(groupId)) {
            Logger.e("tamsin", "onMemberExited->" + memberId);
        }
    }

    @Override
    public void onAnnouncementChanged(String groupId, String announcement) {

    }

    @Override
    public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

    }

    @Override
    public void onSharedFileDeleted(String groupId, String fileId) {

    }

    /**
     * Counts as a success only when the result is an ApiResponse whose data is a BookStatus with a
     * non-empty book id. That id replaces BookId in the waiting message's extras, the book message
     * is sent with it, and UpdateBookIdTask records it for the task. Any other result marks the
     * message SEND_FAILED. Group chats refresh the schedule either way.
     */
    @Override
    public void onSuccess(String taskId, Object result) {
        Logger.e("uploadResult", "uploadSuccess" + taskId);
        boolean uploadSuccess = false;
        ChatMessage messageInfo = uploadMessages.get(taskId);
        if (messageInfo != null) {
            if (result instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) result;
                Object data = response.getData();
                if (data instanceof BookStatus) {
                    Logger.e("uploadResult", "UploadBookResult");

                    BookStatus book = (BookStatus) data;
                    Map<String, String> extras = messageInfo.getExtras();
                    String bookId = book.getBookId();
                    uploadSuccess = CollectionUtils.isNotEmpty(bookId);
                    if (uploadSuccess) {
                        Logger.e("uploadResult", "bookId" + bookId);
                        extras.put("BookId", bookId);
                        String bookName = extras.get("BookName");
                        String bookCover = extras.get("BookCover");
                        String bookAuthor = extras.get("BookAuthor");
                        String content = "[书籍]《" + bookName + "》";
                        sendBookMessageWithAttributes(messageInfo, content, bookId, bookName, bookCover, bookAuthor);
                        new UpdateBookIdTask(context, taskId, bookId).execute();
                    }

                }
            }
            if (!uploadSuccess) {
                messageInfo.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgAdapter.updateMessage(messageInfo);
                    }
                });
            }
        }

        if (chatType == 2) {
            loadRedPacketSchedule(chatId);
        }

    }

    @Override
    public void onError(String taskId, Throwable error) {
        // The error text is chosen before the lookup, so it is computed even when no message waits
        // for this task.
        Logger.e("uploadResult", "uploadError" + error.getMessage());
        ChatMessage messageInfo = uploadMessages.get(taskId);
        String getError = error.getMessage();
        String errText = "上传失败，请更换其他书籍";
        // The text chosen depends only on whether the error message contains the
        // ContentViolationException class name. A null message keeps the default text.
        errText = getError != null && getError.contains(ContentViolationException.class.getName()) ? "上传失败，该书籍内容涉嫌违规！" : errText;
        // Only a waiting message gets marked failed and followed by an event line with the chosen
        // text.
        if (messageInfo != null) {
            messageInfo.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
            String text = errText;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.updateMessage(messageInfo);
                    addEventMessage(text);
                }
            });
        }
    }

    @Override
    public void onProgressUpdate(String taskId, final DownloadTask.ProgressInfo progressInfo) {
        // The task's scale becomes the message's progress and the status goes back to SEND_GOING,
        // then the adapter does a partial refresh with payload 18. ParamRunnable carries the
        // message into the posted runnable.
        ChatMessage messageInfo = uploadMessages.get(taskId);
        if (messageInfo != null && progressInfo != null) {
            Logger.e("uploadResult", "upload progress " + progressInfo.getScale());
            messageInfo.setProgress(progressInfo.getScale());
            messageInfo.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
            runOnUiThread(new ParamRunnable<ChatMessage>(messageInfo) {
                @Override
                public void run() {
                    msgAdapter.partUpdateMessage(param, 18);
                }
            });
        }
    }

    @Override
    public void onCanceled(String taskId) {
        // A cancelled upload leaves its message shown as failed.
        ChatMessage messageInfo = uploadMessages.get(taskId);
        if (messageInfo != null) {
            messageInfo.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.updateMessage(messageInfo);
                }
            });
        }
    }


    @Override
    public void onCreated(DownloadTask task) {
        // Every created task id is recorded for getTaskIdList. When the task's extra info is a
        // Book, a local book message is built on the UI thread, stored in uploadMessages under the
        // book's id and added to the list.
        if (task != null) {
            taskIds.add(task.getId());
            Logger.e("uploadResult", "onCreated taskId->" + task.getId());
            Object extraInfo = task.getExtraInfo();
            if (extraInfo instanceof Book) {
                Book book = (Book) extraInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = "[书籍]《" + book.getBookTitle() + "》";
                        ChatMessage msg = createBookMessage(book.getBookID(), book.getBookTitle(), book.getBookCoverURL(), book.getBookAuthor(), content);
                        uploadMessages.put(book.getBookID(), msg);
                        msgAdapter.addToStart(msg, true);
                    }
                });
            }
        }
    }

    @Override
    public void onStatusChanged(String taskId, DownloadTask task, DownloadTask.DownloadStatus status, DownloadTask.DownloadStatus preStatus) {
        Logger.e("uploadResult", "taskId = " + taskId + " status = " + status.name());
    }

    @Override
    public boolean isDisabled() {
        // Tells the upload framework to stop delivering events once the fragment is being removed
        // or its activity is gone, finishing or destroyed.
        return isRemoving() || (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed());
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.upload;
    }

    @Override
    public List<String> getTaskIdList() {
        // Returns the live list, so ids added later by onCreated show up without another call.
        return taskIds;
    }

    @Override
    public void onSuccess(List<IMUser> users) {
        // Updated users are keyed by username and compared with each sender's id. Only messages
        // from the first visible position to the end are checked: with 20 messages and first
        // visible position 3, indexes 3 to 19 are checked. Math.max turns a position of -1 into 0,
        // and the length check keeps subList from going out of range.
        Map<String, IMUser> newMap = new HashMap<>(1);
        for (IMUser user : users) {
            newMap.put(user.getUsername(), user);
        }

        int firstItemPosition = ((LinearLayoutManager) messageList.getLayoutManager()).findFirstVisibleItemPosition();
        List<ChatMessage> messageList = msgAdapter.getMessageList();
        int length = messageList.size();
        if (length != 0 && firstItemPosition <= length) {
            List<ChatMessage> showMessages = messageList.subList(Math.max(0, firstItemPosition), length);
            for (ChatMessage message : showMessages) {
                if (newMap.containsKey(message.getFromUser().getId())) {
                    message.setFromUser(newMap.get(message.getFromUser().getId()));
                    refreshMessage(message);
                }
            }
        }

    }

    @Override
    public void onError(Exception e) {
        // Contact update failures are only logged.
        Logger.e(LOG_TAG, e.getMessage());
    }

    @Override
    public void onResult(String groupId, String err) {
        // Group results for other chats are dropped; matching ones appear as an event line.
        if (TextUtils.equals(groupId, chatId)) {
            addEventMessage(err);
        }
    }

    /**
     * When the fragment is detached the runnable is dropped, not queued, so late callbacks change
     * nothing.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Updates one message in the adapter on the UI thread.
     */
    private void refreshMessage(final ChatMessage message) {
        // Runs the update at once when already on the main thread and posts it otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            msgAdapter.updateMessage(message);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.updateMessage(message);
                }
            });
        }
    }

    private void quitGroupTask(String groupId, String bookId) {
        // The anonymous task turns the raw success value into a Boolean, passes it to the base
        // handler and then refreshes the schedule; failures are handed to the base handler and
        // logged.
        new CredentialVerifyTask(getActivity(), groupId, bookId) {
            @Override
            protected void onSuccess(Object aBoolean) throws Exception {
                onVerified((Boolean) aBoolean);
            }

            protected void onVerified(Boolean isSuccess) throws Exception {
                super.onSuccess(isSuccess);
                if (chatType == 2) {
                    loadRedPacketSchedule(chatId);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Logger.e(ChatFragment.class.getSimpleName(), e.getMessage());
            }
        }.execute();
    }

    private void loadRedPacketSchedule(final String groupId) {
        // Requests are skipped while one is running and for one-to-one chats. The flag is reset in
        // onFinally, so it clears on both success and failure.
        if (!redPacketLoading && chatType == 2) {
            redPacketLoading = true;
            new PacketScheduleTask(getActivity(), groupId) {
                @Override
                protected void onSuccess(Object groupPacketSchedule) throws Exception {
                    onScheduleLoaded((GroupPacketSchedule) groupPacketSchedule);
                }

                protected void onScheduleLoaded(GroupPacketSchedule schedule) throws Exception {
                    super.onSuccess(schedule);
                    if (schedule != null) {
                        updateRedPacketView(schedule);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    redPacketLoading = false;
                }
            }.execute();
        }

    }

    private void updateRedPacketView(GroupPacketSchedule schedule) {
        // Counts packets not yet received and keeps the id of the first one, with 0 meaning none
        // was found. For example packets [received 5, unreceived 8, unreceived 9] give a count of
        // 2, the badge "2" and a tap that opens today's page. A count of 1 hides the badge and
        // opens the single packet 8.
        if (schedule == null) {
            redPacketContainer.setVisibility(View.GONE);
            scheduleView.setVisibility(View.GONE);
            return;
        }
        List<Packet> packets = schedule.getRedPackets();
        int redPacketCount = 0;
        int firstRedPacketId = 0;
        if (CollectionUtils.isNotEmpty(packets)) {
            for (Packet packet : packets) {
                if (!packet.isReceive()) {
                    redPacketCount++;
                    if (firstRedPacketId == 0) {
                        firstRedPacketId = packet.getId();
                    }
                }
            }
        }
        final int packetId = firstRedPacketId;
        if (redPacketCount > 0) {
            redPacketContainer.setVisibility(View.VISIBLE);
            scheduleView.setVisibility(View.GONE);
            if (redPacketCount == 1) {
                redPacketCountView.setVisibility(View.INVISIBLE);
                redPacketContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            getActivity().startActivity(GroupPacketActivity.createIntent(getActivity(), chatId, packetId));
                        }
                        Map args = new HashMap(1);
                        args.put("status", "已完成");
                        AdStatHelper.addToDB(buildAnalyticsEvent(StatAction.click, "任务栏_button", args));
                    }
                });
            } else {
                redPacketCountView.setVisibility(View.VISIBLE);
                redPacketCountView.setText(String.valueOf(redPacketCount));
                redPacketContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTodayRedPacket();
                        Map args = new HashMap(1);
                        args.put("status", "已完成");
                        AdStatHelper.addToDB(buildAnalyticsEvent(StatAction.click, "任务栏_button", args));
                    }
                });
            }

        } else {
            // With nothing waiting, a finished schedule shows the sold-out text and opens today's
            // page; otherwise the progress text, for example "分红进度：40/100" for 40, opens the rules
            // page.
            redPacketContainer.setVisibility(View.GONE);
            scheduleView.setVisibility(View.VISIBLE);
            if (schedule.isEnd()) {
                scheduleView.setText("今日分红已抢光");
                scheduleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTodayRedPacket();
                        Map args = new HashMap(1);
                        args.put("status", "完成");
                        AdStatHelper.addToDB(buildAnalyticsEvent(StatAction.click, "任务栏_button", args));
                    }
                });
            } else {
                String scheduleText = String.format(Locale.CHINESE, "分红进度：%d/100", schedule.getSchedule());
                scheduleView.setText(scheduleText);
                scheduleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRedPacketRules();
                        Map args = new HashMap(1);
                        args.put("status", "未完成");
                        AdStatHelper.addToDB(buildAnalyticsEvent(StatAction.click, "任务栏_button", args));
                    }
                });
            }
        }
    }

    /**
     * Opens the page of today's dividend.
     */
    private void openTodayRedPacket() {
        // Differs from openRedPacketRules only in the second buildRuleUrl argument and the page
        // title.
        String redPacketUrl = BookCircleManagerActivity.buildRuleUrl(chatId, 1);
        Intent intent = WebViewActivity.createIntent(getActivity(), "今日分红", redPacketUrl, true);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Opens the page describing the dividend rules.
     */
    private void openRedPacketRules() {
        String rulesUrl = BookCircleManagerActivity.buildRuleUrl(chatId, 2);
        Intent intent = WebViewActivity.createIntent(getActivity(), "分红规则说明", rulesUrl, true);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    private void showNoExitDialog(String content) {
        // Uses the child fragment manager, so the dialog belongs to this fragment, not to the
        // activity.
        GroupNoExitDialog.newInstance(getChildFragmentManager())
                .setContent(content)
                .showDialog();
    }

    private void shareBook(String bookPath) {
        // The file is imported as a Book first. A non-null book is then queued for upload with
        // this fragment passed as both of the first two arguments, and the book list is told it
        // changed. A null book or an exception adds a failure event line instead.
        new BookImportTask(context, bookPath) {
            @Override
            protected void onSuccess(Book importedBook) throws Exception {
                onBookImported(importedBook);
            }

            protected void onBookImported(Book book) throws Exception {
                super.onSuccess(book);
                if (book != null) {
                    BookUploadTask.enqueueUpload(ChatFragment.this, ChatFragment.this, book);
                    SupperActivity.notifyBookListChanged(0);
                } else {
                    addEventMessage("分享失败，请稍后再试");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                addEventMessage("分享失败，请稍后再试");
            }
        } .execute();
    }

    public void handleBackPress() {
        // Back first closes an open input menu; only when no menu is open does it finish the
        // activity.
        if (this.chatInputView.getMenuState() == View.VISIBLE) {
            this.chatInputView.dismissMenuLayout();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Every click record gets the action name, the target and the parent page, plus params as JSON
     * when given. One-to-one chats log under single_chat. Other chats log under the group page,
     * with the circle id as page params when getPageParams returns one.
     */
    private StatRecord buildAnalyticsEvent(StatAction action, String target, Object params) {
        StatRecord statLog = StatRecord.getNewInstance();
        statLog.setAction(action.name());
        statLog.setTarget(target);
        statLog.setParentPage(this.getParentPage());
        if (params != null) {
            statLog.setActionParams(GsonUtil.getGson().toJson(params));
        }
        if (chatType == 1) {
            statLog.setPage(PageKey.single_chat.name());
        } else {
            if (CollectionUtils.isNotEmpty(getPageParams())) {
                statLog.setPageParams(GsonUtil.getGson().toJson(getPageParams()));
            }
            statLog.setPage(PageKey.quan_zi_liao_tian.name());

        }
        return statLog;
    }

    @Override
    public Map<String, Object> getPageParams() {
        // Returns null for one-to-one chats and for an empty chatId; otherwise a one-entry map
        // under "circleId".
        Map<String, Object> map = null;
        if (chatType == 2 && CollectionUtils.isNotEmpty(chatId)) {
            map = new HashMap<>();
            map.put("circleId", chatId);
        }
        return map;
    }

    @Override
    public int getType() {
        return 2;
    }
}
