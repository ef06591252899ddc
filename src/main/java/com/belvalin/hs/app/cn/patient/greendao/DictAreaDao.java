package com.belvalin.hs.app.cn.patient.greendao;

import android.database.Cursor;

import com.belvalin.hs.g.cn.patient.entity.db.DictArea;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "cn_dict_area".
*/
public class DictAreaDao extends AbstractDao {

    public static final String TABLENAME = "cn_dict_area";

    /**
     * Properties of entity DictArea.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ParentId = new Property(1, String.class, "parent_id", false, "PARENT_ID");
        public final static Property ParentIds = new Property(2, String.class, "parent_ids", false, "PARENT_IDS");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Sort = new Property(4, Long.class, "sort", false, "SORT");
        public final static Property Code = new Property(5, String.class, "code", false, "CODE");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Remarks = new Property(7, String.class, "remarks", false, "REMARKS");
        public final static Property ShjwCode = new Property(8, String.class, "shjwCode", false, "shjw_code");
    }

    public DictAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public String readIdColumn(Cursor cursor, int i) {
        return cursor.isNull(i + 0) ? null : cursor.getString(i + 0);
    }    

    public DictArea readDictArea(Cursor cursor, int i) {    
        DictArea entity = new DictArea( //
            cursor.isNull(i + 0) ? null : cursor.getString(i + 0), // id
            cursor.isNull(i + 1) ? null : cursor.getString(i + 1), // parentId
            cursor.isNull(i + 2) ? null : cursor.getString(i + 2), // parentIds
            cursor.isNull(i + 3) ? null : cursor.getString(i + 3), // name
            cursor.isNull(i + 4) ? null : cursor.getLong(i + 4), // sort
            cursor.isNull(i + 5) ? null : cursor.getString(i + 5), // code
            cursor.isNull(i + 6) ? null : cursor.getString(i + 6), // type
            cursor.isNull(i + 7) ? null : cursor.getString(i + 7), // remarks
            cursor.isNull(i + 8) ? null : cursor.getString(i + 8) // shjwCode
        );
        return entity;
    }

    @Override
    public Object readKey(Cursor cursor, int i) {
        return readIdColumn(cursor, i);
    }

    @Override
    public Object readEntity(Cursor cursor, int i) {
        return readDictArea(cursor, i);
    }
    
}
