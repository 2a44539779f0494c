// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): the panel that lists the device's photos; a tap sends one.
package com.cq.lanniser.imui.chatinput.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cq.lanniser.imui.chatinput.listener.OnMenuClickListener;
import com.cq.lanniser.imui.chatinput.model.FileItem;

import java.io.File;
import java.util.Collections;

public class SelectPhotoView extends HorizontalScrollView {
    private static final int MAX_PHOTOS = 30;

    private final LinearLayout row;
    private OnMenuClickListener listener;

    public SelectPhotoView(Context context) {
        super(context);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /** Reloads the newest photos of the media store (none without the storage permission). */
    public void updateData() {
        row.removeAllViews();
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && row.getChildCount() < MAX_PHOTOS) {
                final String path = cursor.getString(0);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageURI(Uri.fromFile(new File(path)));
                // A tap here sends that one photo at once; the library's panel instead lets photos
                // be checked and sends them together with the send button.
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSendFiles(Collections.singletonList(new FileItem(path)));
                        }
                    }
                });
                row.addView(image, new LinearLayout.LayoutParams(size, size));
            }
        } catch (SecurityException e) {
            // No storage permission: the panel stays empty.
        }
    }
}
