/*
 * Marker interface tying a view to its presenter type T.
 */
package com.alremex.adwarego.mvp;

public   interface BaseView<T> {

}
