/*
 * Base type for SAX handlers that gather parsed entries into a list. Each subclass fills its own
 * result during parsing and reports it through getList, a count through getTotal and a single item
 * through getObject.
 */
package com.huawei.itv.xml.openapi;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLHandler<T> extends DefaultHandler implements Serializable {
    public static final long serialVersionUID = 1L;

    protected List<T> list = new LinkedList<T>();

    public abstract Object getObject();

    // 获取总个数
    public abstract int getTotal();

    // 获取相应的表格数据
    public abstract List<T> getList();

    /**
     * Gives true only when target is an XMLHandler whose getList is non-null and non-empty. A null
     * target, another type or a null list all give false.
     */
    public static boolean isAvailableXMLHandler(Object target) {
        if (target != null && target instanceof XMLHandler) {

            if (((XMLHandler) target).getList() != null
                    && ((XMLHandler) target).getList().size() > 0) {
                return true;
            }

        }
        return false;
    }

}
