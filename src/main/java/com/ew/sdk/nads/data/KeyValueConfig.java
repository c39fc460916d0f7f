/*
 * An expression rule that carries one string value.
 */
package com.ew.sdk.nads.data;

import com.ew.sdk.plugin.ExpressionRule;

import java.io.Serializable;

public class KeyValueConfig extends ExpressionRule implements Serializable {
    public String value;
}
