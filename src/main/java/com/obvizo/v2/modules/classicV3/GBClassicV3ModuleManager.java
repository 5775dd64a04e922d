/*
 * Singleton holding a Bridge whose SubscriptionsManager keeps the user's subscription names in
 * LiveData, so that views can observe changes.
 */
package com.obvizo.v2.modules.classicV3;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/** Billing stand-in: the user is unpaid (no subscription) until a test calls setUserSubscriptions. */
public enum GBClassicV3ModuleManager {
    INSTANCE;

    private final Bridge mBridge = new Bridge();

    public Bridge getBridgeImplementation() {
        return mBridge;
    }

    public static class Bridge {

        private final SubscriptionsManager mSubscriptionsManager = new SubscriptionsManager();

        public SubscriptionsManager getSubscriptionsManager() {
            return mSubscriptionsManager;
        }
    }

    public static class SubscriptionsManager {

        /**
         * Starts with an empty list, so a new observer gets the unsubscribed state at once.
         */
        private final MutableLiveData<List<String>> mUserSubscriptions = new MutableLiveData<>(new ArrayList<>());

        public LiveData<List<String>> getUserSubscriptionsLiveData() {
            return mUserSubscriptions;
        }

        /** For tests only. */
        public void setUserSubscriptions(List<String> subscriptions) {
            // setValue must be called on the main thread, and it delivers to active observers
            // before returning, which ListFragmentTest relies on.
            mUserSubscriptions.setValue(subscriptions);
        }
    }
}
