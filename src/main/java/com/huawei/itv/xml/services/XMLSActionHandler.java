/*
 * Reuses the parent's parsing of a FilmAction answer and reports a single value of its
 * cid-to-action map: the first one its iterator gives.
 */
package com.huawei.itv.xml.services;

import java.util.Iterator;

/**
 * Reads one film's FilmAction answer, whose elements are those of XMLSActionsHandler.
 */
public class XMLSActionHandler extends XMLSActionsHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * The film's viewTimesTotal, or null when no filmAction with a vodId was read.
	 */
	@Override
	public Object getObject() {
		Iterator<String> it = getCidActionsMap().values().iterator();
		return it.hasNext() ? it.next() : null;
	}

}
