package com.ixvovan.e_running.event;

import com.tencent.bugly.beta.UpgradeInfo;

/**
 * Bugly's answer to an upgrade check (posted by BaseAppcation's upgrade listener).
 */
public class BuglyUpgradeEvent {
    private final UpgradeInfo upgradeInfo;
    private final boolean handled;

    /**
     * @param upgradeInfo null when there is no upgrade
     * @param handled     Bugly upgrades silently: nothing to ask the user
     */
    public BuglyUpgradeEvent(UpgradeInfo upgradeInfo, boolean handled) {
        this.upgradeInfo = upgradeInfo;
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }
}
