package com.gallarix.core.common.utils;

/**
 * Stored root-check state that the root detection library reads and writes
 * (implemented by ConfigPersistenceManager).
 */
public interface IPersistenceManagerDex {
    void setRWPartitionExists(boolean RWPartitionExists);
    boolean isRWPartitionExists();
    void setPreviousDmVerityStatus(boolean previousDmVerityStatus);
    boolean getPreviousDmVerityStatus();
    boolean isContainPreviousDmVerityStatus();
    void setCompromiseProperty(boolean compromiseProperty);
    boolean hasCompromiseProperty();
    void setUnixSocketOpened(boolean unixSocketOpened);
    boolean hasUnixSocketOpened();
    boolean isDMVeritiyChanged();
    void setSkipVeritymodeResult(boolean isSkip);
    void setDMVeritiyChanged(boolean isChanged);
    boolean shouldSkipVeritymodeResult();
    void setVerityModeLastCheckInMillis(long currentMillis);
    void setVerityModeLastValue(String dmVerityStatus);
    long getVerityModeLastCheckInMillis();
    String getVerityModeLastValue();
    long getVerityModeChangeThresholdInMillis();
    void setMagiskHideDetected(boolean result);
    boolean isMagiskHideDetected();
    boolean isFileExists(String fileName);
    int getAndroidVersionInVerityModeLastCheck();
    void setAndroidVersionInVerityModeLastCheck(int value);
}
