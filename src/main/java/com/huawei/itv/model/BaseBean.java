/*
 * Empty Serializable base that makes each subclass serializable by inheritance.
 */
package com.huawei.itv.model;

import java.io.Serializable;

/**
 * 基础Bean
 *
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

}
