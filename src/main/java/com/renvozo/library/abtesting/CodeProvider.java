package com.renvozo.library.abtesting;

/**
 * Code supplier; ABTestingManager picks the offline code in the test environment and the online
 * one otherwise.
 */
public interface CodeProvider {
    int getOnlineCode();

    int getOfflineCode();
}
