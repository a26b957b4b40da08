package com.zallador.mobile.datasync;

import com.wm.data.IData;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.ns.WmPathItem;

public class MDSDataWmPathProcessor extends IDataWmPathProcessor {

    /**
     * Walks the path one item at a time. When an intermediate item is a document list, only the
     * first element is followed. If an intermediate item is neither a document nor a non-empty
     * list, the result is null.
     */
    public static Object getNode(IData pipeline, WmPathItem[] items) {
        if (pipeline == null || items == null || items.length == 0)
            return null;
        if (items.length == 1)
            return IDataWmPathProcessor.get(pipeline, items[0], pipeline);
        IData parent = pipeline;
        Object o;
        int i = 0;
        while (i < (items.length - 1)) {
            o = IDataWmPathProcessor.get(parent, items[i], pipeline);
            if (o instanceof IData) {
                parent = (IData) o;
            } else {
                if (o instanceof IData[] && ((IData[]) o).length > 0) {
                    IData[] d = (IData[]) o;
                    parent = d[0];
                } else {
                    return null;
                }

            }
            i++;
        }

        return IDataWmPathProcessor.get(parent, items[items.length - 1], pipeline);
    }
}
