/*
 * Builds the per-session DictAreaDao from the config map that DaoMaster registered, and exposes
 * that DAO through a getter.
 */
package com.belvalin.hs.app.cn.patient.greendao;

import com.belvalin.hs.g.cn.patient.entity.db.DictArea;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DictAreaDao dictAreaDao;


    private final DaoConfig dictAreaDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, 
            DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that each session keeps its own identity scope. The map must
        // already hold DictAreaDao's entry, which the DaoMaster constructor registers; otherwise
        // get returns null and the clone call throws.
        dictAreaDaoConfig = daoConfigMap.get(DictAreaDao.class).clone();
        dictAreaDaoConfig.initIdentityScope(type);

        dictAreaDao = new DictAreaDao(dictAreaDaoConfig, this);

        // Registering the DAO under DictArea.class lets the generic session methods that take an
        // entity find this DAO.
        registerDao(DictArea.class, dictAreaDao);
    }

    public DictAreaDao getDictAreaDao() {
        return dictAreaDao;
    }

}
