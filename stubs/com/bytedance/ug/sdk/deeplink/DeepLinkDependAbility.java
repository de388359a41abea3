// Stand-in for the deep-link (UG) SDK's set-up: what the app hands the SDK, built by Builder.
package com.bytedance.ug.sdk.deeplink;

import android.app.Application;

import com.bytedance.ug.sdk.deeplink.callback.CallBackForHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinkDependAbility {
    Application application;
    boolean autoCheck;
    IDeepLinkDepend depend;
    final List<CallBackForHost> hostCallbacks = new ArrayList<>();
    final Map<Class<?>, Object> services = new HashMap<>();
    CallBackForAppLink appLinkCallback;
    List<String> forbiddenActivities;

    public static class Builder {
        private final DeepLinkDependAbility ability = new DeepLinkDependAbility();

        public Builder withApplication(Application application) {
            ability.application = application;
            return this;
        }

        public Builder withAutoCheck(boolean autoCheck) {
            ability.autoCheck = autoCheck;
            return this;
        }

        public Builder withDeepLinkDepend(IDeepLinkDepend depend) {
            ability.depend = depend;
            return this;
        }

        public Builder withCallbackForHost(CallBackForHost callback) {
            ability.hostCallbacks.add(callback);
            return this;
        }

        public <T> Builder withService(Class<T> type, T service) {
            ability.services.put(type, service);
            return this;
        }

        public Builder withCallBackForAppLink(CallBackForAppLink callback) {
            ability.appLinkCallback = callback;
            return this;
        }

        public Builder withForbiddenActivityList(List<String> activities) {
            ability.forbiddenActivities = activities;
            return this;
        }

        public DeepLinkDependAbility build() {
            return ability;
        }
    }
}
