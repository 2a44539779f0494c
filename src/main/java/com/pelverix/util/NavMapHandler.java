/*
 * A SAX handler that turns a table of contents into a flat list of string maps, one per entry,
 * read through getNavList after parsing. It handles two layouts. The first is navPoint elements
 * inside navMap, where nesting depth sets a level, the label is indented by that level and src is
 * prefixed with baseUrl. The second is li and a elements inside a nav whose id is toc, where href
 * is kept as is. The inNavMap flag gates all element and text handling. currentPoint holds the
 * entry being built, and addCurrentPoint appends it with a running order number.
 */
package com.pelverix.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelverix.util.old.CharClassifier;

import kit.StringUtil;

public class NavMapHandler extends DefaultHandler {

    /**
     * Created fresh in startDocument and null until parsing starts.
     */
    ArrayList<HashMap<String, String>> navList = null;
    HashMap<String, String> currentPoint = null;
    /**
     * One counter serves both layouts; entries are numbered from 0 in the order they are appended.
     */
    int order = 0;
    volatile boolean inNavMap = false;

    /**
     * 当前标题层级
     */
    int navLevel = -1;

    /**
     * 当前xml标签
     */
    String currentTag;
    /**
     * 当前xml text
     */
    StringBuilder currentText;

    String baseUrl;

    public NavMapHandler(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void startDocument() throws SAXException {
        navList = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        String name = localName;
        // Falls back to qName when localName is empty, as a parser without namespace support
        // leaves it.
        if (!StringUtil.isNotEmpty(name)) {
            name = qName;
        }

        // Read by characters to decide whether incoming text belongs to a title.
        currentTag = name;


        if ("navMap".equalsIgnoreCase(name)) {
            inNavMap = true;
        } else if ("nav".equalsIgnoreCase(name)) {
            // A nav with id toc turns collection on, while a nav whose type is landmarks turns it
            // off so its links are skipped; any other nav leaves the flag unchanged.
            String id = attributes.getValue("id");
            String t = typeAttr(attributes);
            if ("toc".equalsIgnoreCase(id)) {
                inNavMap = true;
            }else
            if("landmarks".equalsIgnoreCase(t)){
                inNavMap=false;
            }
        }

        if(!inNavMap) return;

        if ("navPoint".equalsIgnoreCase(name)) {
            // navLevel starts at -1, so a top-level navPoint gets level 0. An open parent is
            // appended here, before its children, which keeps the list in document order.
            navLevel++;
            if (currentPoint != null) {
                addCurrentPoint();
            }
            currentPoint = new HashMap<String, String>();
            currentPoint.put("id", attributes.getValue("id"));
            currentPoint.put("playOrder", attributes.getValue("playOrder"));
            currentPoint.put("NavLevel", "" + navLevel);
        } else if ("content".equalsIgnoreCase(name)) {
            if (currentPoint != null) {
                // baseUrl is joined by plain string concatenation.
                currentPoint.put("src", baseUrl + attributes.getValue("src"));
            }
        }
        else if("navLabel".equalsIgnoreCase(name)){
            currentText = new StringBuilder();
        }
        else if ("li".equalsIgnoreCase(name)) {
            if (currentPoint != null) {
                // A nested li also flushes its parent first, so parents come before their
                // children.
                addCurrentPoint();
            }
            currentText = new StringBuilder();
            currentPoint = new HashMap<String, String>();
            currentPoint.put("id", attributes.getValue("id"));
        }
        else   if ("a".equalsIgnoreCase(name)) {

            if (currentPoint != null) {
                // href is stored without baseUrl, unlike the src of a content element.
                currentPoint.put("src", attributes.getValue("href"));
            }

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        String name = localName;
        if (!StringUtil.isNotEmpty(name)) {
            name = qName;
        }

        // Cleared on every end tag, so text after a closing tag is not gathered.
        currentTag = null;

        if(!inNavMap) return;


        if ("navPoint".equalsIgnoreCase(name)) {
            navLevel--;
            // Does nothing if a child navPoint already flushed this entry.
            addCurrentPoint();
        } else if ("navLabel".equalsIgnoreCase(name)) {
            if (currentPoint != null && navLevel > -1) {
                // 按层级缩进标题
                String padLeft = CharClassifier.padLeft("", navLevel * 3, ' ');
                currentPoint.put("title", "" + currentText.insert(0, padLeft));
            }
            this.currentText = null;
        }else
        if ("li".equalsIgnoreCase(name)) {
            if (currentPoint != null) {
                addCurrentPoint();
            }
        }else
        if("a".equalsIgnoreCase(name)){
            // For li entries, the title is the text gathered inside the a element.
            if (currentPoint != null && currentText != null) {
                currentPoint.put("title", "" + currentText.toString());
            }
            this.currentText = null;
        }

    }

    private static String typeAttr(Attributes attributes) {
        String t = attributes.getValue("type");
        // Used only when the plain type lookup finds nothing; matches any attribute whose local
        // name is type or whose qualified name ends in ":type", such as a prefixed type attribute.
        for (int i = 0; t == null && i < attributes.getLength(); i++) {
            String q = attributes.getQName(i);
            if ("type".equals(attributes.getLocalName(i)) || (q != null && q.endsWith(":type"))) {
                t = attributes.getValue(i);
            }
        }
        return t;
    }

    private void addCurrentPoint() {
        if (currentPoint == null) return;
        // The current order value is stored, then the counter moves on.
        currentPoint.put("order", "" + (order++));
        navList.add(currentPoint);
        currentPoint = null;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if(!inNavMap) return;
        String text = new String(ch, start, length);
        // Text is kept only inside a text element (the label text) or an a element, and only after
        // navLabel or li has opened a buffer.
        if("text".equalsIgnoreCase(this.currentTag)){
            if (currentText != null) {
                currentText.append(text);
            }
        }
            else
        if("a".equalsIgnoreCase(this.currentTag)){
            if (currentText != null) {
                this.currentText.append(text);
            }
        }
    }

    /**
     * Null if parsing never started.
     */
    public ArrayList<HashMap<String, String>> getNavList() {
        return navList;
    }


}
