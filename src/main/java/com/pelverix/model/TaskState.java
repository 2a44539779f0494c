/*
 * Holds a task's UI state code and completion progress, both starting at 0 and freely settable;
 * the one-argument constructor sets only the state.
 */
package com.pelverix.model;

public class TaskState
{
	private int stateUI=0;//任务UI状态码
	private int progress=0;//任务完成进度

	public TaskState()
	{

	}

	public TaskState(int stateUI)
	{
		this.stateUI=stateUI;
	}

	public int getStateUI()
	{
		return stateUI;
	}

	public void setStateUI(int stateUI)
	{
		this.stateUI=stateUI;
	}

	public int getProgress()
	{
		return progress;
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
	}

}
