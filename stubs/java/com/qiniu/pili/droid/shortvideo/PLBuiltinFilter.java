/** Stand-in for PLDroidShortVideo's PLBuiltinFilter: a named built-in filter; no video engine. */
package com.qiniu.pili.droid.shortvideo;

public class PLBuiltinFilter {

    private String name;

    public String getName() {
        return name;
    }
}
