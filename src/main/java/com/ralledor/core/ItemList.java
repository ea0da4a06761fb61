/*
 * Holds one raw ArrayList; the reference is final but its contents can change.
 */
package com.ralledor.core;

import java.util.ArrayList;

public final class ItemList {
    public final ArrayList items = new ArrayList();
}
