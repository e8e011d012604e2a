package com.renvozo.library.abtesting;

/**
 * Code supplier; ABTestingManager picks the online code in the test environment and the offline
 * one otherwise.
 */
public interface CodeProvider {
    int getOnlineCode();

    int getOfflineCode();
}
