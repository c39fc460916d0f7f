/*
 * Gives each session its own WorkDao. The shared config from DaoMaster's map is cloned first, so
 * the identity scope chosen for this session stays separate from other sessions.
 */
package com.ixtafen.colorfit.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig workDaoConfig;

    private final WorkDao workDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the master's map entry unchanged. A null from
        // get would throw here if WorkDao were not registered.
        workDaoConfig = daoConfigMap.get(WorkDao.class).clone();
        workDaoConfig.initIdentityScope(type);

        workDao = new WorkDao(workDaoConfig, this);

        registerDao(Work.class, workDao);
    }
    
    public WorkDao getWorkDao() {
        return workDao;
    }

}
