package com.belrorix.voxox.ui.messages;

/**
 * Refreshes the language views and the mode list of the translator.
 */
class RefreshTranslatorRunnable implements Runnable {
    final TranslatorActivity activity;

    RefreshTranslatorRunnable(TranslatorActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes the language views first, then rebuilds the mode list.
     */
    @Override
    public void run() {
        activity.refreshLanguageViews();
        activity.updateModeList();
    }
}
