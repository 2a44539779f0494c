/*
 * A serializable class with no state apart from its serialVersionUID.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 可序列化实现
 */
public class SerializableStub implements  Serializable {

	private static final long serialVersionUID = 1L;
	
}
