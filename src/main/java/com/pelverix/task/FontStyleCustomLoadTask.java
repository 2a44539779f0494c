/*
 * Lists user-supplied font files from the font directory as FontHelper entries. A missing or empty
 * directory yields an empty list, never null.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.FontHelper;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FontStyleCustomLoadTask extends BaseRoboAsyncTask {
	
	@Override
	public Object run() throws Exception {
		return this.loadCustomFonts();
	}

	public FontStyleCustomLoadTask(Context context) {
		super(context);
	}
	
	public List<FontHelper> loadCustomFonts() throws Exception {
		List<FontHelper> fontHelpers = new ArrayList<FontHelper>();

        String rootPath = PathUtil.fontDir;
        File rootFile = new File(rootPath);
        if(!rootFile.exists()){
            return fontHelpers;
        }
        File[] files= rootFile.listFiles();
        if(files==null||files.length==0){
            return fontHelpers;
        }
        for (File f:files){
            // Names are lowercased first, so the extension test is case-insensitive and display
            // names end up lowercase.
            String name=f.getName().toLowerCase(Locale.getDefault());
            if(name.endsWith(".ttf")||name.endsWith(".otf")||name.endsWith(".ttc")){
                // Example: Roboto.TTF becomes roboto, and its stored path is [custom] followed by
                // the absolute path. replace strips every occurrence, so a.otf.ttf becomes a.
                String simpleName=name.replace(".ttf","").replace(".otf","").replace(".ttc","");
                fontHelpers.add(new FontHelper(simpleName, "[custom]"+f.getAbsolutePath()));
            }
        }
		return fontHelpers;
	}
	
	@Override
	protected boolean isOpened() {
		return false;
	}

}
