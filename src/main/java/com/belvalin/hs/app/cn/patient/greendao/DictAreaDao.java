/*
 * Maps DictArea objects to rows of the cn_dict_area table, which has a text primary key and eight
 * nullable columns. The static create and drop methods are called by DaoMaster when building or
 * resetting the schema. The bindValues methods write an entity into an insert or update statement.
 * The readEntity and readKey methods turn a cursor row back into an entity, using the same column
 * order as Properties. Keys are the entity's own string id, so an insert never assigns a key.
 */
package com.belvalin.hs.app.cn.patient.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belvalin.hs.g.cn.patient.entity.db.DictArea;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "cn_dict_area".
*/
public class DictAreaDao extends AbstractDao<DictArea, String> {

    /**
     * This name has to match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "cn_dict_area";

    /**
     * Properties of entity DictArea.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals its column position: it is the cursor offset used by
         * readEntity, and the statement index used by bindValues is that ordinal plus one.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ParentId = new Property(1, String.class, "parent_id", false, "PARENT_ID");
        public final static Property ParentIds = new Property(2, String.class, "parent_ids", false, "PARENT_IDS");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Sort = new Property(4, Long.class, "sort", false, "SORT");
        public final static Property Code = new Property(5, String.class, "code", false, "CODE");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Remarks = new Property(7, String.class, "remarks", false, "REMARKS");
        /**
         * Unlike the other columns, this one is named in lower case, shjw_code, so any raw SQL has
         * to use that exact name.
         */
        public final static Property ShjwCode = new Property(8, String.class, "shjwCode", false, "shjw_code");
    }

    public DictAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint makes the create fail if the table already exists; DaoMaster's
        // onCreate relies on that not happening.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here has to follow the Property ordinals 0 to 8. The TEXT id is the primary
        // key and is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"cn_dict_area\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PARENT_ID\" TEXT," + // 1: parentId
                "\"PARENT_IDS\" TEXT," + // 2: parentIds
                "\"NAME\" TEXT," + // 3: name
                "\"SORT\" INTEGER," + // 4: sort
                "\"CODE\" TEXT," + // 5: code
                "\"TYPE\" TEXT," + // 6: type
                "\"REMARKS\" TEXT," + // 7: remarks
                "\"shjw_code\" TEXT);"); // 8: shjwCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set to false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cn_dict_area\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictArea entity) {
        // Clearing first makes sure that a null field goes in as NULL, not as a value left over
        // from the previous entity bound to the same statement.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Index 1 is the ID column. If id is null nothing is bound here, NULL goes into a NOT
            // NULL primary key, and the insert fails.
            stmt.bindString(1, id);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }

        String parentIds = entity.getParentIds();
        if (parentIds != null) {
            stmt.bindString(3, parentIds);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        // The only numeric column: a Long is bound as an integer and is skipped when null.
        Long sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(6, code);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(8, remarks);
        }

        String shjwCode = entity.getShjwCode();
        if (shjwCode != null) {
            stmt.bindString(9, shjwCode);
        }
    }

    /**
     * This overload has to bind exactly the same indices and fields as the DatabaseStatement
     * version above, or the two statement types would write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DictArea entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }

        String parentIds = entity.getParentIds();
        if (parentIds != null) {
            stmt.bindString(3, parentIds);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Long sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(6, code);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(8, remarks);
        }

        String shjwCode = entity.getShjwCode();
        if (shjwCode != null) {
            stmt.bindString(9, shjwCode);
        }
    }

    @Override
    public String readKey(Cursor cursor, int i) {
        // The key is the first column at offset i. A SQL NULL comes back as a Java null rather
        // than an empty string.
        return cursor.isNull(i + 0) ? null : cursor.getString(i + 0);
    }    

    @Override
    public DictArea readEntity(Cursor cursor, int i) {    
        // The offset i lets the entity start partway into a joined row; for example, with i = 3,
        // name is read from column 6. The argument order has to match DictArea's constructor.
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
    public void readEntity(Cursor cursor, DictArea entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor-based
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentIds(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The isNull check keeps a NULL sort as null; getLong alone would return 0.
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemarks(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShjwCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(DictArea entity, long rowId) {
        // The key is the caller-supplied string id, so the SQLite rowId is ignored and the id
        // stays unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(DictArea entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DictArea entity) {
        // True only when an id has been set; the check does not look at whether a row exists in
        // the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that the entity has setters, so the in-place readEntity
        // can be used to refresh it.
        return true;
    }
    
}
