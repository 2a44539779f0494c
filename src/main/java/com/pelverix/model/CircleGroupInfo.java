/*
 * Read-only bundle of circle data. It holds a titled intro list, a titled join description, a
 * creation status code with its text, the related circles, a joined flag and a list of valid
 * messages. Each getter returns the stored reference as is. The lists and objects may therefore be
 * null if never filled, and a caller that changes a returned list changes this object.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子相关信息
 */
public class CircleGroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private TitledList description;

    private TitledDescription join;

    /**
     * A plain int whose text is kept separately in createStatusDesc. This class gives no meaning
     * to particular values.
     */
    private int createStatus;

    private String createStatusDesc;

    private List<Circle> circles;

    private boolean isJoined;

    private List<BookCircleMessage> validMsgs;

    /**
     * 获取圈子简介
     *
     * @return 基本信息
     */
    public TitledList getDescription() {
        return description;
    }

    /**
     * 获取加入方式
     *
     * @return 加入方式描述
     */
    public TitledDescription getJoin() {
        return join;
    }

    /**
     * 获取创建圈子状态
     *
     * @return 创建圈子状态
     */
    public int getCreateStatus() {
        return createStatus;
    }

    /**
     * 获取创建圈子状态描述
     *
     * @return 创建圈子状态
     */
    public String getCreateStatusDesc() {
        return createStatusDesc;
    }

    /**
     * 获取圈子列表
     *
     * @return 相关圈子
     */
    public List<Circle> getCircles() {
        return circles;
    }

    /**
     * 获取圈子加入状态
     *
     * @return 圈子加入状态
     */
    public boolean isJoined() {
        return isJoined;
    }

    /**
     * 获取圈子有效消息
     *
     * @return 圈子有效消息
     */
    public List<BookCircleMessage> getValidMsgs() {
        return validMsgs;
    }

}
