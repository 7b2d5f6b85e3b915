/*
 * Supplies ArpTable instances: each get() pulls a DeviceDao from the provider and builds a new
 * table, with no caching. create wraps a provider, and newInstance builds from a DAO directly.
 */
package com.gallarix.root;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.database.DeviceDao;

import javax.inject.Provider;

public final class ArpTableFactory implements Factory<ArpTable> {

    private final Provider<DeviceDao> daoProvider;

    public ArpTableFactory(Provider<DeviceDao> daoProvider) {
        this.daoProvider = daoProvider;
    }

    @Override
    public ArpTable get() {
        return newInstance(daoProvider.get());
    }

    public static ArpTableFactory create(Provider<DeviceDao> daoProvider) {
        return new ArpTableFactory(daoProvider);
    }

    public static ArpTable newInstance(DeviceDao dao) {
        return new ArpTable(dao);
    }
}
