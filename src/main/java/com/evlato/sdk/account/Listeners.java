package com.evlato.sdk.account;

/**
 * Nested interfaces here are implicitly public and static.
 */
public interface Listeners {
    interface ShowListener{
        public abstract void onShow();

        public abstract void onDismiss();
    }

    interface ToggleListener{
        public abstract void onOpen();

        public abstract void onToggle(boolean visible);
    }

    interface ActionListener{
        void onConfirm();

        void onCancel();
    }
}
