/*
 * Supplies fixed A/B code pairs, each CodeProvider returning one code for the online environment
 * and one for the offline test environment, as read by AbTestManager.isAbEnabled. Field letters do
 * not match class letters, so check the assigned class before relying on a field's codes.
 */
package com.renvozo.meitupic.framework.abtest;

import com.renvozo.library.abtesting.CodeProvider;

public class AbTestOptions {
    public static final OptionA optionA = new OptionA();
    public static final OptionB optionB = new OptionB();
    public static final OptionC optionC = new OptionC();
    /**
     * optionD holds OptionE (791 online, 469 offline) and optionE holds OptionG (729, 401).
     */
    public static final OptionE optionD = new OptionE();
    public static final OptionG optionE = new OptionG();
    public static final OptionF optionF = new OptionF();
    /**
     * Typed only as CodeProvider because OptionD is private; its codes are 697 online and 370
     * offline.
     */
    public static final CodeProvider optionG = new OptionD();


    public static final class OptionA implements CodeProvider {
        /**
         * Private constructors on A, B and C stop other classes creating further instances.
         */
        private OptionA() {
        }

        @Override
        public int getOnlineCode() {
            return 703;
        }

        @Override
        public int getOfflineCode() {
            return 378;
        }
    }

    public static final class OptionB implements CodeProvider {

        private OptionB() {
        }

        @Override
        public int getOnlineCode() {
            return 704;
        }

        @Override
        public int getOfflineCode() {
            return 377;
        }
    }

    public static final class OptionC implements CodeProvider {

        private OptionC() {
        }

        @Override
        public int getOnlineCode() {
            return 705;
        }

        @Override
        public int getOfflineCode() {
            return 376;
        }
    }

    private static final class OptionD implements CodeProvider {
        @Override
        public int getOnlineCode() {
            return 697;
        }

        @Override
        public int getOfflineCode() {
            return 370;
        }
    }

    private static final class OptionE implements CodeProvider {

        @Override
        public int getOnlineCode() {
            return 791;
        }

        @Override
        public int getOfflineCode() {
            return 469;
        }
    }

    private static final class OptionF implements CodeProvider {

        @Override
        public int getOnlineCode() {
            return 731;
        }

        @Override
        public int getOfflineCode() {
            return 411;
        }
    }


    private static final class OptionG implements CodeProvider {
        @Override
        public int getOnlineCode() {
            return 729;
        }

        @Override
        public int getOfflineCode() {
            return 401;
        }
    }

}
