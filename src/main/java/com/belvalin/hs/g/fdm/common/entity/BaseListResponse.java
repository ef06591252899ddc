/*
 * Holds one page of list data plus paging flags, and merges later pages into itself through
 * refresh.
 */
package com.belvalin.hs.g.fdm.common.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页数据：{"content":[...],"more":true,"more_params":{...}}
 */
public class BaseListResponse<T> {

    /**
     * 是否还有下一页
     */
    public boolean more;

    /**
     * 请求下一页时带上的参数
     */
    public HashMap<String, String> more_params;

    private List<T> list;

    /**
     * Fastjson calls this setter for the content field. Items are converted to the class fixed by
     * a subclass such as one extending BaseListResponse of Foo. Otherwise, as with a direct
     * instance, they are added unconverted under an unchecked cast.
     */
    public void setContent(JSONArray content) {
        list = new ArrayList<>();
        if (content == null) {
            return;
        }
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType
                && ((ParameterizedType) superclass).getActualTypeArguments()[0] instanceof Class) {
            Class<T> clazz = (Class<T>) ((ParameterizedType) superclass).getActualTypeArguments()[0];
            list.addAll(content.toJavaList(clazz));
        } else {
            for (Object item : content) {
                list.add((T) item);
            }
        }
    }

    @JSONField(serialize = false)
    public List<T> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @JSONField(serialize = false)
    public boolean isListEmpty() {
        return getList().isEmpty();
    }

    /**
     * 合并一页数据
     *
     * @param mode 0 首次加载, 1 下拉刷新, 2 加载更多
     * @param page 新取到的一页
     * @return 0 表示整表替换，否则为追加的条数
     */
    public int refresh(int mode, BaseListResponse<T> page) {
        // A null page counts as empty, with no more data and no paging parameters.
        List<T> items = page == null ? new ArrayList<T>() : page.getList();
        more = page != null && page.more;
        more_params = page == null ? null : page.more_params;

        List<T> result = new ArrayList<>();
        // Mode 2 appends: 20 held items plus a page of 10 gives 30 and returns 10. Any other mode
        // replaces the list and returns 0. A fresh list is built either way, so a list returned
        // earlier is not modified.
        if (mode == 2) {
            result.addAll(getList());
            result.addAll(items);
            list = result;
            return items.size();
        }
        result.addAll(items);
        list = result;
        return 0;
    }
}
