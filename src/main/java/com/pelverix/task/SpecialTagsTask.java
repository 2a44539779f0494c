/*
 * Fetches the special tags of type "BookList" from the injected CardService as the task's
 * background result. Errors from the call propagate unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.SpecialTag;
import app.api.CardService;

import java.util.List;

public class SpecialTagsTask
    extends BaseRoboAsyncTask 
{
  @Inject
  CardService tagService;

  public SpecialTagsTask(Context context) {
    super(context);
  }

  @Override
  protected Object run() throws Exception {
    return loadSpecialTags();
  }

  protected List<SpecialTag> loadSpecialTags() throws Exception {
    return tagService.getTagsByType("BookList");
  }
}
