// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): a text field with the menu's buttons and a panel below it (emoji, photos).
package com.cq.lanniser.imui.chatinput;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cq.lanniser.imui.chatinput.listener.OnMenuClickListener;
import com.cq.lanniser.imui.chatinput.menu.MenuManager;
import com.cq.lanniser.imui.chatinput.photo.SelectPhotoView;

public class ChatInputView extends LinearLayout {
    private static final String[] EMOJI = {"😀", "😂", "😊", "😍", "😘", "😎", "😭", "😡", "👍", "👏", "🙏", "🎉", "❤", "🌹", "📚", "☕"};

    private final EditText input;
    private final FrameLayout menuContainer;
    private final GridLayout emojiPanel;
    private final SelectPhotoView photoView;
    private final MenuManager menuManager;
    private OnMenuClickListener listener;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout inputRow = new LinearLayout(context);
        LinearLayout left = new LinearLayout(context);
        LinearLayout right = new LinearLayout(context);
        input = new EditText(context);
        inputRow.addView(left);
        inputRow.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(right);
        addView(inputRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(GONE);
        emojiPanel = new GridLayout(context);
        emojiPanel.setColumnCount(8);
        for (final String emoji : EMOJI) {
            TextView key = new TextView(context);
            key.setText(emoji);
            key.setTextSize(24);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.getText().insert(Math.max(0, input.getSelectionStart()), emoji);
                }
            });
            emojiPanel.addView(key);
        }
        photoView = new SelectPhotoView(context);
        menuContainer.addView(emojiPanel);
        menuContainer.addView(photoView);
        addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        menuManager = new MenuManager(left, right, new MenuManager.ButtonFactory() {
            @Override
            public Button create(String tag) {
                return createButton(tag);
            }
        });
    }

    private Button createButton(final String tag) {
        Button button = new Button(getContext());
        button.setText("switch_send".equals(tag) || "send".equals(tag) ? "发送" : "emoji".equals(tag) ? "表情"
                : "more".equals(tag) ? "更多" : "gallery".equals(tag) ? "相册" : "camera".equals(tag) ? "拍照"
                : "voice".equals(tag) ? "语音" : tag);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuButton(tag);
            }
        });
        return button;
    }

    private void onMenuButton(String tag) {
        if (listener == null) {
            return;
        }
        switch (tag) {
            case "switch_send":
            case "send":
                if (listener.onSendTextMessage(new SpannableString(input.getText()))) {
                    input.setText("");
                }
                break;
            case "emoji":
                if (listener.switchToEmojiMode()) {
                    showPanel(emojiPanel);
                }
                break;
            case "gallery":
                if (listener.switchToGalleryMode()) {
                    showPanel(photoView);
                }
                break;
            // In this stub the camera, voice and more buttons only call the listener and ignore
            // its answer, opening no panel; the library's view opens its own camera, recording or
            // more panel when the listener returns true.
            case "camera":
                listener.switchToCameraMode();
                break;
            case "voice":
                listener.switchToMicrophoneMode();
                break;
            case "more":
                listener.switchToMoreMode();
                break;
            default:
                break;
        }
    }

    private void showPanel(View panel) {
        boolean open = menuContainer.getVisibility() == VISIBLE && panel.getVisibility() == VISIBLE;
        emojiPanel.setVisibility(panel == emojiPanel ? VISIBLE : GONE);
        photoView.setVisibility(panel == photoView ? VISIBLE : GONE);
        menuContainer.setVisibility(open ? GONE : VISIBLE);
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
        photoView.setMenuClickListener(listener);
    }

    /** Height in pixels of the panel below the text field. */
    public void setMenuContainerHeight(int height) {
        if (height > 0) {
            menuContainer.getLayoutParams().height = height;
            menuContainer.requestLayout();
        }
    }

    /** This view has no bottom row of buttons; the menu's buttons stand beside the text field. */
    public void setShowBottomMenu(boolean show) {
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public SelectPhotoView getSelectPhotoView() {
        return photoView;
    }

    /** VISIBLE while the panel below the text field is open, else GONE. */
    public int getMenuState() {
        return menuContainer.getVisibility();
    }

    public void dismissMenuLayout() {
        menuContainer.setVisibility(GONE);
    }
}
