/*
 * A serializable pair of a condition string and an integer value, kept in PriorityAd.priorityList.
 */
package com.ew.sdk.nads.data;

import java.io.Serializable;

public class ConditionValue implements Serializable{
    public String condition;
    public int value;
}
