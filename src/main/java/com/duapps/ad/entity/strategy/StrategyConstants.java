package com.duapps.ad.entity.strategy;

/**
 * LOADER_STRATEGY stands for the loader itself where a listener wants the strategy that speaks.
 */
public class StrategyConstants {
    /**
     * Has no context, sid -1 and timeout 0; every method does nothing, and it never holds or
     * returns an ad.
     */
    public static final AdStrategy LOADER_STRATEGY = new AdStrategy(null, -1, 0) {
        @Override
        public void refresh() {
        }

        @Override
        public Object getAd() {
            return null;
        }

        @Override
        public int getValidCount() {
            return 0;
        }

        @Override
        public void clear() {
        }

        @Override
        public int getCacheSize() {
            return 0;
        }

        @Override
        public void setCacheSize(int size) {
        }
    };
}
