package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import java.util.List;

import kit.UrlParams;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class JsoupTestTask extends BaseRoboAsyncTask<Void> {

    @Override
    protected Void run() throws Exception {
        return fetchContent();
    }

    public JsoupTestTask(Context context){
        super(context);
    }

    /**
     * Fetches a fixed page (its path under the configured server) and walks the child nodes of every element with class "content".
     * Network or HTTP errors from Jsoup propagate out of run(), and the result is always null.
     */
    protected Void fetchContent() throws Exception {
        Document doc= Jsoup.connect(UrlParams.resolveUrl("https://www.ailelela.com/73972/zhangjie12944049.shtml")).get();
        Element body=doc.body();
        Elements contentList=body.getElementsByClass("content");
        StringBuilder sb=new StringBuilder();
        for(Element e:contentList){
            List<Node> child=e.childNodes();
            for(Node node:child){
                sb.append(node);
            }
        }
        return null;
    }
}
