/*
 * Reads a PagePositionRecord from the "data" extra, shows its text and any existing note, and on
 * save writes the edited note into the record, stores it through the DAO and returns it as the
 * result. Leaving the screen without saving returns RESULT_CANCELED.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PagePositionRecord;

import roboguice.inject.InjectView;

/**
 * Writes a note on the selected text of a page: the note is stored with its page position and
 * handed back to the reader under "data".
 */
public class BookNoteAddActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_book_note_add_text)
    TextView selectedText;
    @InjectView(R.id.act_book_note_add_edit)
    EditText noteEdit;
    @InjectView(R.id.act_book_note_add_save)
    Button saveButton;

    @Inject
    PageInfoPositionRecordDao recordDao;

    private PagePositionRecord record;

    public static Intent createIntent(Context context, PagePositionRecord record) {
        Intent intent = new Intent(context, BookNoteAddActivity.class);
        intent.putExtra("data", record);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("写笔记");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_note_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a record there is nothing to annotate, so the screen closes at once.
        record = (PagePositionRecord) getIntent().getSerializableExtra("data");
        if (record == null) {
            finish();
            return;
        }
        // The selected text is shown when present; otherwise the record's original text is shown.
        selectedText.setText(record.getSelectText() != null ? record.getSelectText() : record.getOriginalText());
        noteEdit.setText(record.getRemarksText());
        saveButton.setOnClickListener(this);
        // Leaving without saving hands back no note.
        setResult(RESULT_CANCELED, new Intent());
    }

    @Override
    public void onClick(View v) {
        // An empty box is saved too, as an empty note.
        record.setRemarksText(noteEdit.getText().toString());
        // The record is stored before it is returned, so the note persists even if the caller
        // ignores the result.
        recordDao.saveOrUpdate(record);
        Intent data = new Intent();
        data.putExtra("data", record);
        // The same record, now carrying the note, goes back under "data", the key createIntent
        // uses.
        setResult(RESULT_OK, data);
        finish();
    }
}
