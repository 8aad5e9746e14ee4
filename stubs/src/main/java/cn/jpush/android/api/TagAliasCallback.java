// Stand-in for JPush (jiguang) written for this project: the alias callback type this app passes.
package cn.jpush.android.api;

import java.util.Set;

/** Result of an alias or tag change; responseCode 0 means success. */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
