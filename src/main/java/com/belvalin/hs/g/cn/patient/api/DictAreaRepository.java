/*
 * Loads the child areas of a given parent from the local greenDAO dictionary and turns them into
 * code/value items. The constructor builds one parameterized query, ordered by Sort ascending.
 * queryAreas then binds a new parent id into that query on each call.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.database.DatabaseHolder;
import com.belvalin.hs.g.cn.patient.entity.db.DictArea;
import com.belvalin.hs.app.cn.patient.greendao.DictAreaDao;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class DictAreaRepository {
    private DictAreaDao dictAreaDao;
    private Query<DictArea> areaQuery;//查询语句

    public DictAreaRepository() {
        // This call blocks until DatabaseHolder has a session, so constructing this class waits
        // for database initialization.
        dictAreaDao = DatabaseHolder.getDaoSession().getDictAreaDao();

        areaQuery = dictAreaDao.queryBuilder()
                .where(DictAreaDao.Properties.ParentId.eq(""))
                .orderAsc(DictAreaDao.Properties.Sort)
                .build();
    }

    public List<SimpleCodeValueItem> queryAreas(String parentId) {
        List<DictArea> areas = null;
        List<SimpleCodeValueItem> result = new ArrayList<>();

        try {
            // forCurrentThread gives the query instance bound to the calling thread, so setting
            // its parameter cannot clash with calls on other threads.
            Query<DictArea> query = areaQuery.forCurrentThread();
            query.setParameter(0, parentId);
            areas = query.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (areas != null) {
            for (DictArea area : areas) {
                result.add(new SimpleCodeValueItem(area.getId(), area.getName()));
            }
        }

        return result;
    }

}
