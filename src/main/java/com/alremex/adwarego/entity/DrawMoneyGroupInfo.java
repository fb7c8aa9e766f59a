/*
 * Group header for withdrawals that pairs a time string with a money total. Equality and hashing
 * rest on time alone, so a hash-based collection keeps one group per time value.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * 提现组类
 */

public class DrawMoneyGroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String time;
    public double money;

    @Override
    public String toString() {
        return "ActivityInfo{" +
                "time='" + time + '\'' +
                ", money='" + money + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        DrawMoneyGroupInfo other = (DrawMoneyGroupInfo) o;

        if (time == null) {
            if (other.time != null)
                return false;
        } else if (time.equals(other.time))
            return true;

        if (time == other.time){
            return true;
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Prints the time to standard output on every call and returns the time string's hash, in
        // step with equals.
        System.out.println("Hash" + time);
        return time.hashCode();
    }
}
