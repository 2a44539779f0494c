/*
 * Stores zip-signature offsets and length; only the start position is readable.
 */
package com.pelverix.model;

public class ZipSignInfo{
	private long startSignPos;//签名开始位置
	private long signDataLen;//签名data区实际长度
	private long offsetCenterDir;//文件目录结构数据开始位置

	public long getStartSignPos(){
		return startSignPos;
	}

	/**
	 * Argument order is offset, start, length, unlike the field order.
	 */
	public ZipSignInfo(long offsetCenterDir, long startSignPos, long signDataLen){
		this.offsetCenterDir=offsetCenterDir;
		this.startSignPos=startSignPos;
		this.signDataLen=signDataLen;
	}
	
}
