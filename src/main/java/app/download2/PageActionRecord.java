/*
 * Serializable bean that describes one user action on a page; it is filled through setters and
 * converted by toStatRecord into a StatRecord for statistics. The conversion needs actionType to
 * equal the name of a StatAction constant and pageName to be non-empty. Otherwise it yields null
 * instead of a record.
 */
package app.download2;

import app.stat.StatAction;
import app.stat.StatRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kit.StringUtil;

public class PageActionRecord implements Serializable{

    private static final long serialVersionUID = 1L;
    private String actionType;
    private String pageName;
    private String target;
    private String parentPage;
    private List<String> pageFrom;
    private Map<String,Object> actionParams;
    private Map<String,Object> pageParams;

    public PageActionRecord(){
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getParentPage() {
        return parentPage;
    }

    public void setParentPage(String parentPage) {
        this.parentPage = parentPage;
    }

    public List<String> getPageFrom() {
        return pageFrom;
    }

    public void setPageFrom(List<String> pageFrom) {
        this.pageFrom = pageFrom;
    }

    public Map<String, Object> getActionParams() {
        return actionParams;
    }

    public void setActionParams(Map<String, Object> actionParams) {
        this.actionParams = actionParams;
    }

    public Map<String, Object> getPageParams() {
        return pageParams;
    }

    public void setPageParams(Map<String, Object> pageParams) {
        this.pageParams = pageParams;
    }

    public StatRecord toStatRecord(){
        StatRecord record=StatRecord.getNewInstance();
        String actionName="";
        // Enum valueOf throws on null or on any string that is not exactly a constant's name, case
        // included. The exception is caught and actionName stays empty, which makes the method
        // return null.
        try{
            actionName=StatAction.valueOf(actionType).name();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(StringUtil.isEmpty(actionName)||StringUtil.isEmpty(pageName)){
            return null;
        }
        if(pageFrom==null||pageFrom.size()==0){
            pageFrom=new ArrayList<>();
            pageFrom.add(pageName);
        }
        // Target is copied even when null, while the parent page is set only when non-empty and
        // each parameter map only when non-null.
        record.setAction(actionName);
        record.setPage(pageName);
        record.setTarget(target);
        if(StringUtil.isNotEmpty(parentPage)){
            record.setParentPage(parentPage);
        }
        if(actionParams!=null){
            record.addParamForAction(actionParams);
        }
        if(pageParams!=null){
            record.addParamForPage(pageParams);
        }
        return record;
    }
}
