/*
 * Three callback interfaces: success or failure of showing something, a failure or a boolean
 * toggle result, and an action's outcome.
 */
package com.evlato.sdk.account;

public interface Listeners {
    interface ShowListener{
        public abstract void onSuccess();

        public abstract void onFailure();
    }

    interface ToggleListener{
        public abstract void onFailure();

        public abstract void onResult(boolean yes);
    }

    interface ActionListener{
        void onSuccess();

        void onFailure();
    }
}
