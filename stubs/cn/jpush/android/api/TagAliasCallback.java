/*
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (see JPushInterface here).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /**
     * @param responseCode 0 when set
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
